package com.renvinia.android.activity

import android.Manifest
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.entity.Book
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.camera.ImageFileCamera
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.EAN13Writer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The main screen's scan button: the camera (its stand-in, pointed at a barcode picture the test
 * makes) sees the ISBN, the app's own decoder reads it and it becomes the search: one hit opens
 * the book's details, no hit shows a toast.
 */
@RunWith(RobolectricTestRunner::class)
class ScanToSearchTest {
    @After
    fun tearDown() {
        System.clearProperty(ImageFileCamera.IMAGE_FILE_SETTING)
        resetProcessSingletons()
    }

    private val books = listOf(
        Triple("Dune", "Frank Herbert", "9780441013593"),
        Triple("Emma", "Jane Austen", "9780141439587"),
        Triple("The Road", "Cormac McCarthy", "9780307387899")
    )

    /** Adds the books, each with its ISBN, through the program's database (as Launcher.kt does) and starts it from the launcher. */
    private fun startMainWithIsbnBooks(): MainBooks {
        val app = ApplicationProvider.getApplicationContext<CLZApplicationBooks>()
        val database = app.database
        for ((title, author, isbn) in books) {
            val book = database.insertNewCollectible() as Book
            book.setDefaultValues()
            book.subCollection = database.helper.getSubCollectionForHashSynchronous(app.prefs.currentCollectionHash)
            book.setTitle(title)
            book.setAuthors(listOf(author))
            book.setISBN(isbn)
            book.syncDuplicateFields()
            database.saveCollectibleChanges(book)
        }
        return startMainWithBooks(emptyList())
    }

    /** Points the camera at the barcode and pushes the search field's scan button. */
    private fun scan(main: MainBooks, isbn: String) {
        System.setProperty(ImageFileCamera.IMAGE_FILE_SETTING, barcodePicture(isbn).path)
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(main.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        assertTrue(main.searchView.binding.button2.isShown)
        main.searchView.binding.button2.performClick()
    }

    @Test
    fun aScannedIsbnWithOneHitOpensTheBook() {
        val main = startMainWithIsbnBooks()
        scan(main, "9780307387899")
        val details = waitFor {
            detailPages(main.window.decorView).firstOrNull { it.contains("<h2>") }
        }!!
        println("Scanned search: '${main.searchView.query}'; details: " + details.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim())
        assertEquals("9780307387899", main.searchView.query)
        assertTrue(details.contains("<h2>The Road</h2>"))
    }

    @Test
    fun aScannedIsbnWithNoHitShowsTheToast() {
        val main = startMainWithIsbnBooks()
        scan(main, "9780140449136")
        val toast = waitFor { ShadowToast.getTextOfLatestToast() }
        println("Scanned search: '${main.searchView.query}'; toast: $toast")
        assertEquals("9780140449136", main.searchView.query)
        assertEquals("No results found", toast)
    }
}

/** The ISBN's EAN-13 barcode, with a white margin, as a PNG file: the picture the camera stand-in is pointed at. */
fun barcodePicture(isbn: String): File {
    val matrix = EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, 380, 160)
    val picture = BufferedImage(matrix.width + 40, matrix.height + 40, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until picture.width) for (y in 0 until picture.height) {
        val black = x >= 20 && y >= 20 && x < matrix.width + 20 && y < matrix.height + 20 && matrix.get(x - 20, y - 20)
        picture.setRGB(x, y, if (black) 0 else 0xFFFFFF)
    }
    return File.createTempFile("isbn-$isbn", ".png").also { ImageIO.write(picture, "png", it); it.deleteOnExit() }
}
