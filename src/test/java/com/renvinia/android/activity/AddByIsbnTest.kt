/*
 * Drives the add-by-ISBN flow through real views under Robolectric: helpers open the add screen
 * from the main screen's add button, type an ISBN on the app's own keypad and add the result, then
 * hand the add screen's result back to the main screen. Each test starts a CoreServer, starts the
 * main screen with one book, and checks what is shown and what the server logged or the database
 * holds. The main looper is idled between steps so posted work runs before the next lookup, and
 * process singletons are reset after every test.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.tabs.TabLayout
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.add.AddSearchResultsServiceBooks
import com.renvinia.android.entity.Book
import com.renvinia.android.add.BarcodeInputKeyboardView
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.R
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Opens the add screen from the main screen's add button, on the tab of the dialog's button (left: ISBN, right: author/title). */
fun openAddScreen(main: MainBooks, buttonId: Int = R.id.leftButton): Pair<Intent, FragmentActivity> {
    main.findViewById<View>(R.id.main_add_button)!!.performClick()
    // Idling lets the click's posted work run, so the chooser dialog fragment is in the list read
    // next; single() fails if there is none or more than one.
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = main.supportFragmentManager.fragments.filterIsInstance<ChooseAddTabDialogFragment>().single()
    (dialog as Fragment).requireView().findViewById<View>(buttonId)!!.performClick()
    // Robolectric records started activities instead of launching them; the add screen is built by
    // hand from this Intent below.
    val next = waitFor { shadowOf(main).nextStartedActivity }!!
    bindServicesAsAndroid(AddSearchResultsServiceBooks::class.java)
    @Suppress("UNCHECKED_CAST")
    val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<FragmentActivity>, next).setup()
        .windowFocusChanged(true).get() // as Android gives the window in front the key input
    shadowOf(Looper.getMainLooper()).idle()
    // The Intent is returned too because receiveResult later needs it to deliver the add screen's
    // result to the main screen.
    return next to screen
}

/** On the ISBN tab: picks "Type ISBN" and types the ISBN on the app's keypad, then its enter key. */
fun typeIsbnOnKeypad(screen: Activity, isbn: String) {
    val modes = views(screen.window.decorView).filterIsInstance<TabLayout>().first { it.id == R.id.isbnModeTablayout }
    (0 until modes.tabCount).map { modes.getTabAt(it)!! }.first { it.text == "Type ISBN" }.view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val field = views(screen.window.decorView).filterIsInstance<EditText>().first { it.id == R.id.searchEditText && it.isShown }
    field.requestFocus()
    shadowOf(Looper.getMainLooper()).idle()
    // Exactly one keypad must be present after focusing the field, or single() throws.
    val keypad = views(screen.window.decorView).filterIsInstance<BarcodeInputKeyboardView>().single()
    // Digits map to IDs named button0 to button9 looked up by name, e.g. '7' to button7; X has its
    // own ID.
    for (c in isbn) keypad.findViewById<View>(if (c == 'X') R.id.buttonX else screen.resources.getIdentifier("button$c", "id", screen.packageName))!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    println("Typed: ${field.text}")
    keypad.findViewById<View>(R.id.enterButton)!!.performClick()
}

/** Adds the stand-in's book of the ISBN from the main screen's add button, as a user does; the main screen then shows it. Its id. */
fun addIsbnFromMain(main: MainBooks, isbn: String): Int {
    val (next, screen) = openAddScreen(main)
    typeIsbnOnKeypad(screen, isbn)
    // The add button is waited for until it is shown and carries text.
    val addButton = waitFor { views(screen.window.decorView).firstOrNull { it.id == R.id.addbutton && it.isShown && shownTexts(it).isNotEmpty() } }!!
    // Then a row beginning with the ISBN and a dash, e.g. "9798000001028 - ", must be shown before
    // the add is pressed.
    waitFor { shownTexts(screen.window.decorView).takeIf { texts -> texts.any { it.startsWith("$isbn - ") } } }!!
    views(addButton).first { it.id == android.R.id.button1 }.performClick()
    // The add screen reports the new item's id in ACTIVITY_RESULT_LASTADDEDID; waiting for that
    // extra means the result has been set.
    val added = waitFor { shadowOf(screen).resultIntent?.takeIf { it.hasExtra("ACTIVITY_RESULT_LASTADDEDID") } }!!
    screen.finish()
    // receiveResult passes the result to the main screen as if the add screen had returned it.
    shadowOf(main).receiveResult(next, shadowOf(screen).resultCode, added)
    shadowOf(Looper.getMainLooper()).idle()
    // -1 is only the default; the wait above ensured the extra is present.
    return added.getIntExtra("ACTIVITY_RESULT_LASTADDEDID", -1)
}

/** Add by an ISBN typed on the keypad, from the launcher, against the stand-in Core server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the keypad leaves room for the queue
class AddByIsbnTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun isbnWithAWrongCheckDigitIsNotSearched() {
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        // The log size is taken before the ISBN is typed, so any search request sent for it would
        // make the sizes differ at the end.
        val before = server.log.size
        val (_, screen) = openAddScreen(main)
        typeIsbnOnKeypad(screen, "9798000001029")
        val shown = waitFor {
            // Dialogs are collected from the activity's fragments and from their child fragment
            // managers, so an error dialog hosted at either level is found.
            screen.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }.flatMap { shownTexts(it) }.takeIf { it.isNotEmpty() }
        }
        println("Error shown: $shown; searches sent: ${server.log.size - before}")
        assertTrue(shown!!.contains("9798000001029 is not a valid ISBN"))
        // No request reached the server for the rejected ISBN.
        assertEquals(before, server.log.size)
    }

    @Test
    fun typedIsbnIsFoundByTheServerAndAddedToTheMainScreen() {
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val (next, screen) = openAddScreen(main)
        typeIsbnOnKeypad(screen, "9798000001028")

        // The search is queued; its row shows the stand-in's book, which the add button adds.
        val row = waitFor { shownTexts(screen.window.decorView).takeIf { texts -> "Rivers of Copper" in texts } }!!
        println("Server saw: ${server.log}")
        println("Queue: $row")
        val addButton = views(screen.window.decorView).first { it.id == R.id.addbutton && it.isShown }
        views(addButton).first { it.id == android.R.id.button1 }.performClick()
        val added = waitFor { shadowOf(screen).resultIntent?.takeIf { it.hasExtra("ACTIVITY_RESULT_LASTADDEDID") } }!!
        println("Added id ${added.getIntExtra("ACTIVITY_RESULT_LASTADDEDID", -1)}")
        // Closing the add screen hands its result to the main screen.
        screen.finish()
        // Hands the add screen's result Intent to the main screen under the request that started
        // it.
        shadowOf(main).receiveResult(next, shadowOf(screen).resultCode, added)
        val shown = waitFor { shownTexts(main.window.decorView).takeIf { "Rivers of Copper" in it } }
        println("Main screen: $shown")
        assertTrue(shown!!.containsAll(listOf("Rivers of Copper", "Tobias Wrenhall", "Dune")))
        val app = ApplicationProvider.getApplicationContext<CLZApplicationBooks>()
        // The currency list fetched at start came from the stand-in, whose list alone has JPY.
        println("Currencies: ${app.currencyManager.currencyList.map { it.currencyCode }}")
        assertTrue(app.currencyManager.currencyList.any { it.currencyCode == "JPY" })
        val book = app.database.getCollectible(added.getIntExtra("ACTIVITY_RESULT_LASTADDEDID", -1)) as Book
        println("Added book: publisher ${book.publisherString}, year ${book.year}, front cover ${book.hasFrontCover()}; server saw: ${server.log}")
        assertEquals("Northgate Books", book.publisherString)
    }

    @Test
    fun queuedIsbnsAreAddedTogetherAndASecondAddAsksFirst() {
        CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val (_, screen) = openAddScreen(main)
        typeIsbnOnKeypad(screen, "9798000001028")
        typeIsbnOnKeypad(screen, "9798000001059") // "The Quiet Atlas", which the stand-in has without a cover
        // Both searches wait in the queue; the add button adds them together.
        val queue = waitFor { shownTexts(screen.window.decorView).takeIf { "Add 2 to Collection" in it } }!!
        println("Queue: $queue")
        val addButton = views(screen.window.decorView).first { it.id == R.id.addbutton && it.isShown }
        views(addButton).first { it.id == android.R.id.button1 }.performClick()
        waitFor { shadowOf(screen).resultIntent?.takeIf { it.hasExtra("ACTIVITY_RESULT_LASTADDEDID") } }!!
        val app = ApplicationProvider.getApplicationContext<CLZApplicationBooks>()
        // The count is read inside runBlocking, so the test waits for it before asserting.
        val count = kotlinx.coroutines.runBlocking { app.database.helper.getTotalNumberOfCollectibles() }
        println("In the database: $count")
        // Three: the starting Dune plus the two queued ISBNs.
        assertEquals(3L, count.toLong())
        // The first ISBN is typed again on the same add screen.
        typeIsbnOnKeypad(screen, "9798000001028")
        val again = waitFor { shownTexts(screen.window.decorView).takeIf { "Rivers of Copper" in it } }!!
        println("Queue again: $again")
        views(views(screen.window.decorView).first { it.id == R.id.addbutton && it.isShown }).first { it.id == android.R.id.button1 }.performClick()
        val asked = waitFor {
            // Only the activity's own fragment manager is searched here for the dialog that says
            // the book is already present.
            screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
                .flatMap { shownTexts(it) }.takeIf { texts -> texts.any { "already" in it } }
        }
        println("Asked: $asked")
        assertTrue("Already in database" in asked!! && asked.any { it.startsWith("This book is already in your database as In Collection.") })
    }
}
