/*
 * Drives the Maintenance screen under Robolectric, as a user would. Each test starts the main
 * screen with three books and opens Maintenance from the drawer. It keeps the intent that opened
 * Maintenance, so the screen's result can later be handed back to the main screen through
 * receiveResult. press taps a button row, waits for the confirmation dialog and can confirm it,
 * then gives back whatever dialog shows next. tearDown resets process singletons after each test,
 * so no test starts from the state another one left.
 */
package com.renvinia.android.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.maintenance.MaintenanceActivity
import com.renvinia.android.maintenance.MaintenanceActivityBooks
import com.renvinia.javamobile.android.books.R
import com.renvinia.resetProcessSingletons
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The drawer's Maintenance screen: each button pressed as a user would, with what it does or the gate it meets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MaintenanceTest {
    /**
     * Runs after every test, so the database and preferences one test changed do not reach the
     * next.
     */
    @After
    fun tearDown() = resetProcessSingletons()

    /**
     * Titles paired with authors; the Clear Database test checks that none of these titles is
     * still shown afterwards.
     */
    private val books = listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce")

    /** The main screen with the books, and the Maintenance screen opened from its drawer (with the intent that opened it). */
    private fun openMaintenance(): Triple<MainBooks, Intent, MaintenanceActivityBooks> {
        val main = startMainWithBooks(books)
        views(main.window.decorView).filterIsInstance<DrawerMenuView>()
            .first { it.findViewById<TextView>(R.id.titleTextView)!!.text.toString() == "Maintenance" }.performClick()
        // The drawer click only records a started intent, so the activity is built by hand from
        // it; the intent is returned so receiveResult can match the result to the request later.
        val intent = waitFor { shadowOf(main).nextStartedActivity }!!
        val maintenance = Robolectric.buildActivity(MaintenanceActivityBooks::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return Triple(main, intent, maintenance)
    }

    /** Presses the button, then the dialog's positive button when it shows the answer; gives the dialog that shows after. */
    private fun press(maintenance: MaintenanceActivityBooks, button: String, answer: String?): AlertDialog? {
        tapRow(maintenance.window.decorView, button)
        // The dialog must be showing, because a dialog already dismissed can still be the latest
        // one.
        val question = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }!!
        // With a null answer, the question is returned unanswered for the caller to inspect.
        if (answer == null) return question
        question.getButton(AlertDialog.BUTTON_POSITIVE).also { assertEquals(answer, it.text) }.performClick()
        // The new dialog is one that shows and is not the question itself; the result is null if
        // none appears within waitFor's 800 rounds of 25 ms sleep, about 20 seconds.
        return waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && it !== question } }
    }

    private fun AlertDialog.texts() = shownTexts(window!!.decorView)

    @Test
    fun clearDatabaseRemovesTheBooksAndTheMainScreenShowsNone() {
        val (main, intent, maintenance) = openMaintenance()
        val database = ApplicationProvider.getApplicationContext<CLZApplicationBooks>().database
        assertTrue(shownTexts(main.window.decorView).contains("Dune"))
        press(maintenance, "Clear Database", "Yes")
        // The screen sets its result only after the clear, so waiting for it also waits for the
        // clear to finish.
        val result = waitFor { shadowOf(maintenance).resultIntent }!!
        // The count is a suspend call, hence runBlocking; 0 means every book was removed.
        val left = runBlocking { database.helper.getTotalNumberOfCollectibles() }
        println("Clear Database: result ${result.extras?.keySet()?.associateWith { result.extras!!.get(it) }}, books left $left")
        assertTrue(result.getBooleanExtra(MaintenanceActivity.RESULT_EXTRA_DID_MESS_WITH_DATA, false))
        assertEquals(0L, left)
        // A cleared database starts as a new one does, with one collection, the current one.
        val collections = runBlocking { database.helper.getSubCollections() }.map { it.hash }
        assertEquals(listOf(ApplicationProvider.getApplicationContext<CLZApplicationBooks>().prefs.currentCollectionHash), collections)
        // Delivers the screen's result to the main screen with the original intent, as a return
        // would; the main list should then refresh.
        shadowOf(main).receiveResult(intent, shadowOf(maintenance).resultCode, result)
        // Waits until the first title is gone, then checks that none of the three titles is left.
        val shown = waitFor { shownTexts(main.window.decorView).takeIf { "Dune" !in it } }
        println("Main screen after: $shown")
        assertFalse(shown!!.any { it in books.map { b -> b.first } })
    }

    @Test
    fun diagnosticsOffersAnEmailWithTheLicenceDebugInfo() {
        val (_, _, maintenance) = openMaintenance()
        tapRow(maintenance.window.decorView, "Send diagnostic information")
        // The diagnostics row starts a chooser whose EXTRA_INTENT holds the e-mail; only the
        // subject is checked, and the body is just printed.
        val chooser = waitFor { shadowOf(maintenance).nextStartedActivity }!!
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        println("Diagnostics: ${chooser.action} ${email.action} subject=${email.getStringExtra(Intent.EXTRA_SUBJECT)} body=${email.getStringExtra(Intent.EXTRA_TEXT)}")
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith("License debug"))
    }
}
