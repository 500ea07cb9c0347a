/*
 * Runs the main screen under Robolectric, opens the settings from the drawer, changes options
 * there and checks that the main screen reflects them once the settings' result is handed back.
 * Both tests follow one order: start with saved books, open the settings, tap options, return the
 * result, then wait for the details page or the list to change.
 */
package com.renvinia.android.activity

import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvinia.R
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/** Drawer "Settings": what is changed there shows on the main screen once back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SettingsTest {
    /**
     * Runs after each test so that process-wide state left by one test cannot carry into the next.
     */
    @After
    fun tearDown() = resetProcessSingletons()

    /** The page that the details' web view got last, once it differs from the one before. */
    private fun details(main: MainBooks, before: String? = null): String = waitFor {
        // The first non-empty page that differs from before is taken, so with before null any
        // loaded page counts; a null from waitFor makes the !! fail the test.
        detailPages(main.window.decorView).firstOrNull { it.isNotEmpty() && it != before }
    }!!

    /** The list rows' shown index texts (a row has two places for its index and shows one). */
    private fun indexes(main: MainBooks) = views(main.window.decorView).filterIsInstance<TextView>()
        .filter { (it.id == R.id.listviewitemindex || it.id == R.id.listviewitemindex_middle) && it.isShown }.map { it.text.toString() }

    /**
     * One settings visit turns on the index and picks a dark template. Both changes are then
     * checked together: the background goes from #ffffff to #202020 with the tapped book still
     * shown, and every row shows an index starting with #.
     */
    @Test
    fun aNewTemplateAndTheIndexInTheListShowOnTheMainScreen() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))
        // Tapping a row first makes a details page exist, so before holds the light template's
        // page to compare against.
        tapRow(main.window.decorView, "Dune")
        val before = details(main)
        println("Index texts before: ${indexes(main)}")

        val settings = openFromDrawer(main, "Settings")
        println("Settings: ${shownTexts(settings.window.decorView)}")
        tapSetting(settings, "Show index")
        tapSetting(settings, "Details template")
        // Choosing the template opens a dialog; the lambda yields null until the latest dialog is
        // a showing AlertDialog.
        val templates = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        println("Template dialog: ${shownTexts(templates.window!!.decorView)}")
        // The row is searched in the dialog's own view tree, not in the settings window.
        tapRow(templates.window!!.decorView, "Clear Dark")
        println("Settings now: ${shownTexts(settings.window.decorView)}")

        // The eBay settings have their own page; Back returns to the settings.
        tapSetting(settings, "eBay")
        println("eBay settings: ${shownTexts(settings.window.decorView)}")
        settings.onBackPressed()
        // Idling the main looper runs the work that Back posted, so the settings page is current
        // again before the result goes back.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        returnResult(main, settings)
        // Passing before makes details wait for a new page instead of returning the old light one
        // at once.
        val after = details(main, before)
        println("Details after: " + after.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim())
        println("Index texts after: ${indexes(main)}")
        assertTrue(before.contains("background:#ffffff") && after.contains("background:#202020") && after.contains("<h2>Dune</h2>"))
        assertTrue(indexes(main).size == 2 && indexes(main).all { it.startsWith("#") })
    }

    @Test
    fun shakeToShuffleShowsABookOfTheList() {
        // Three books give the shuffle a choice, and the assertion accepts any of them.
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce"))
        val sensors = main.getSystemService(SensorManager::class.java)!!
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The accelerometer is registered before the setting is turned on, so the main screen has
        // a sensor to listen to once it resumes.
        shadowOf(sensors).addSensor(accelerometer)
        val settings = openFromDrawer(main, "Settings")
        tapSetting(settings, "Shake to shuffle")
        // Pausing before the result and resuming after it matches the main screen being covered by
        // the settings and coming back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        returnResult(main, settings)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        // An x value of 30 is about three times gravity, far from a device lying still, with 9.8
        // on z for gravity.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(30f, 0f, 9.8f)).build())
        val shown = details(main)
        println("Shaken: details of book ${main.prefs.selectedCollectibleIDForDetail}: " + shown.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim().take(60))
        assertTrue(listOf("Dune", "Emma", "Ulysses").any { "<h2>$it</h2>" in shown })
    }
}
