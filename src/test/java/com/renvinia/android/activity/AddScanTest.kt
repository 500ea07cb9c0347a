/*
 * Checks that the add screen's Scan ISBN tab, with its camera reading a barcode picture from a
 * file, puts the scanned ISBN into the barcode queue. The camera's image file is set as a system
 * property before the main screen opens and is cleared after the test. Camera permission and the
 * camera feature are granted before the tab is picked. The add screen is built by hand from the
 * captured intent, then its queue button is pressed and the ISBN is looked for among the shown
 * texts.
 */
package com.renvinia.android.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.renvinia.R
import com.renvinia.android.add.AddSearchResultsServiceBooks
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.camera.ImageFileCamera
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The add screen's "Scan ISBN" tab: the camera (its stand-in, pointed at a barcode picture) reads the ISBN into the barcode queue. */
@RunWith(RobolectricTestRunner::class)
class AddScanTest {
    @After
    fun tearDown() {
        // The property is cleared so that a later test does not read this test's barcode picture.
        System.clearProperty(ImageFileCamera.IMAGE_FILE_SETTING)
        resetProcessSingletons()
    }

    @Test
    fun theScanTabQueuesTheScannedIsbn() {
        // The camera reads its frames from the file named by this property, so the picture has to
        // exist before any camera opens.
        System.setProperty(ImageFileCamera.IMAGE_FILE_SETTING, barcodePicture("9780307387899").path)
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        // The permission and the camera feature are granted before the scan tab opens, so the
        // app's checks for both pass.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)

        main.findViewById<View>(R.id.main_add_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ChooseAddTabDialogFragment>().single()
        println("Add dialog: ${shownTexts((dialog as DialogFragment).requireDialog().window!!.decorView)}")
        // The left button of the choose-tab dialog opens the add screen on its scan tab.
        dialog.requireView().findViewById<View>(R.id.leftButton)!!.performClick()
        val next = waitFor { shadowOf(main).nextStartedActivity }!!
        // The service binding is set up before the screen is built from the captured intent,
        // because Robolectric does not start activities on its own.
        bindServicesAsAndroid(AddSearchResultsServiceBooks::class.java)
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
        val screen = controller.get()
        // The scanner's queue button: scans go into the barcode queue rather than one at a time.
        val queueButton = screen.findViewById<View>(R.id.toggleQueueButton)!!
        assertTrue(queueButton.isShown)
        queueButton.performClick()

        // The test passes once any shown text contains the ISBN that was encoded in the picture.
        val queue = waitFor { shownTexts(screen.window.decorView).takeIf { texts -> texts.any { "9780307387899" in it } } }
        println("Add screen after the scan: ${queue ?: shownTexts(screen.window.decorView)}")
        assertTrue(queue != null)
        // The user leaves the screen: the camera closes.
        controller.pause()
    }
}
