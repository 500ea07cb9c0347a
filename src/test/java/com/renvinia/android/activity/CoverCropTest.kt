/*
 * Checks the edit screen's Covers tab against the saved book. In the first test, a picked front
 * cover goes to the crop screen, and the crop screen's result is handed back by hand. The book is
 * saved and the stored cover is compared with the crop output. The same test then saves the cover
 * to the gallery with a long press. The second test fakes the camera app by writing a picture to
 * the output file the app passed and returning RESULT_OK, then checks the stored cover's size.
 */
package com.renvinia.android.activity

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Environment
import android.widget.ImageView
import android.os.Looper
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageButton
import com.renvinia.R
import com.renvinia.resetProcessSingletons
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config

/** The edit screen's Covers tab: a picked front cover cropped on the crop screen, then saved; a long press saves it to the gallery; a photo from the camera app. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CoverCropTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun pickedFrontCoverIsCroppedAndSaved() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val edit = edit(main, listOf("Dune"))
        // A front cover must be picked before its crop button can act on it.
        pickFrontCover(edit)
        // The front cover's buttons: gallery, camera, clear, crop.
        views(frontCoverView(edit)).filterIsInstance<AppCompatImageButton>().filter { it.isShown }[3].performClick()

        // The crop screen is not started by Robolectric, so it is built from the captured
        // request's intent.
        val request = shadowOf(edit).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(UCropActivity::class.java, request.intent).setup().get()
        views(crop.window.decorView).filterIsInstance<Button>().first { it.text == "Crop" }.performClick()
        // The crop result is handed back to the edit screen with the request's own intent.
        shadowOf(edit).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // The crop screen writes the options' format: JPEG.
        val croppedFile = File(UCrop.getOutput(shadowOf(crop).resultIntent)!!.path!!)
        // inJustDecodeBounds makes decodeFile fill in only the width and height, without loading
        // pixels.
        val cropped = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(croppedFile.path, cropped)
        // A JPEG file starts with the bytes FF D8.
        val jpeg = croppedFile.readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte())

        shadowOf(edit).clickMenuItem(R.id.edit_menu_save)
        waitFor { edit.isFinishing.takeIf { it } }!!
        // The one book added at the start is read back with id 1.
        val path = main.database.helper.getCollectible(1)!!.frontCoverLargePath
        val saved = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, saved)
        println("Crop result ${shadowOf(crop).resultCode}: ${cropped.outWidth}x${cropped.outHeight}, JPEG $jpeg; saved front cover $path: ${saved.outWidth}x${saved.outHeight}")
        assertTrue(jpeg && File(path).exists())
        // The saved cover keeps the cropped size, so saving did not scale it.
        assertEquals(listOf(cropped.outWidth, cropped.outHeight), listOf(saved.outWidth, saved.outHeight))

        // A long press on the saved cover offers to save it to the gallery (write permission granted).
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The edit screen is opened again, so the long press acts on the cover that was just
        // saved.
        val again = edit(main, listOf("Dune"))
        // The cover picture is the image view that is not one of its buttons.
        views(frontCoverView(again)).first { it is ImageView && it !is AppCompatImageButton }.performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<Button>().first { it.text == "Yes" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The gallery copy keeps the saved file's name, inside the public Pictures folder.
        val copy = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File(path).name)
        println("Gallery copy: $copy, ${copy.length()} bytes; shown: ${shownTexts(again.window.decorView).filter { "gallery" in it }}")
        // Equal byte lengths show the file was copied as is.
        assertEquals(File(path).length(), copy.length())
    }

    @Test
    fun photoFromTheCameraBecomesTheFrontCover() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        val edit = edit(main, listOf("Dune"))
        // Index 1 among the shown buttons is the camera button, following the button order
        // gallery, camera, clear, crop.
        views(frontCoverView(edit)).filterIsInstance<AppCompatImageButton>().filter { it.isShown }[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The camera app writes its photo to the file the app hands it (the provider's "temp" folder is files/temp).
        val request = shadowOf(edit).nextStartedActivityForResult
        // The app passes the file the camera should write to as a Uri in EXTRA_OUTPUT.
        val output = request.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        // A 90 by 120 red PNG is written where the camera app would put its photo.
        File(edit.filesDir, output.path!!).outputStream().use { android.graphics.Bitmap.createBitmap(90, 120, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries no data intent, because the photo is already in the output file.
        shadowOf(edit).receiveResult(request.intent, android.app.Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(edit).clickMenuItem(R.id.edit_menu_save)
        waitFor { edit.isFinishing.takeIf { it } }!!
        val path = main.database.helper.getCollectible(1)!!.frontCoverLargePath!!
        val saved = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, saved)
        println("Camera asked with ${request.intent.action} -> $output; saved front cover $path: ${saved.outWidth}x${saved.outHeight}")
        // The stored cover keeps the photo's 90 by 120 size.
        assertEquals(listOf(90, 120), listOf(saved.outWidth, saved.outHeight))
    }
}
