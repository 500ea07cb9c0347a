/*
 * Checks adding a book by author or title from the add screen, with a CoreServer started first so
 * that suggestions, search results, details and the licence check come from it. Each test opens
 * the main screen with one book, opens the add screen, and types into its search bar. The first
 * test goes from typed text to suggestions, then to results, to the detail sheet, and back to the
 * main list. The second test covers when the suggestion list hides and shows again. The third test
 * ends at the subscription prompt behind "add manually". Process-wide singletons are reset after
 * each test so no state carries over.
 */
package com.renvinia.android.activity

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.renvinia.R
import com.renvinia.android.add.AddSearchResultsServiceBooks
import com.renvinia.android.add.InstantSearchAdapterBooks
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Add by author or title, from the launcher, against the stand-in Core server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AddByTitleTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun typingSuggestsTheServersBooksAndAPickedOneIsAdded() {
        // The server is started before any screen so the app's first requests already reach it;
        // its log is printed to show what the app asked for.
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        // The destructured intent is the one that started the add screen; it is needed later to
        // hand that screen's result back to the main screen.
        val (next, screen) = openAddScreen(main, R.id.rightButton)

        // Typing lists the server's suggestions under the bar; a tap on one searches for its title.
        val searchBar = views(screen.window.decorView).filterIsInstance<EditText>().first { it.id == R.id.searchBar && it.isShown }
        searchBar.setText("quillfeather")
        // Waiting for exactly three rows (two titles and one author) lets the list settle before
        // its texts are checked.
        val suggestions = waitFor { views(screen.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is InstantSearchAdapterBooks && it.isShown && it.childCount == 3 } }!!
        println("Suggestions: ${shownTexts(suggestions)}; server saw: ${server.log}")
        assertTrue(shownTexts(suggestions).containsAll(listOf("The Glass Orchard", "A Lantern for Ghosts", "Mara Quillfeather")))
        tapRow(suggestions, "A Lantern for Ghosts")
        // The results container is looked up from the suggestion list's grandparent, so it belongs
        // to the same layout as these suggestions.
        val results = (suggestions.parent.parent as View).findViewById<View>(R.id.addAutoContent)!!
        // The lambda yields the texts only once the suggestions are hidden and the tapped title
        // appears among the results; until then takeIf gives null.
        val listed = waitFor { shownTexts(results).takeIf { texts -> !suggestions.isShown && texts.any { "A Lantern for Ghosts" in it } } }!!
        println("Results: $listed")
        // The search bar now holds the tapped title, and the other suggested title is absent from
        // the results, so the search ran on that title alone.
        assertTrue(searchBar.text.toString() == "A Lantern for Ghosts" && listed.none { "The Glass Orchard" in it })

        // A tap opens the result's detail sheet, whose details come from the server by id.
        var row: View = views(screen.window.decorView).first { it is android.widget.TextView && it !is EditText && "A Lantern for Ghosts" in it.text && it.isShown }
        // The shown text view sits inside the row layout; climbing to the RecyclerView's direct
        // child reaches the view that takes the row click.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        val sheet = waitFor {
            // The sheet is looked for both as a top-level fragment and as a child of one, and it
            // is recognised by a text that only the server's details supply.
            screen.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
                .filterIsInstance<DialogFragment>().firstOrNull { f -> f.dialog?.window?.decorView?.let { shownTexts(it).any { t -> "lighthouse keeper" in t } } == true }
        }!!
        val sheetView = sheet.dialog!!.window!!.decorView
        println("Detail sheet: ${shownTexts(sheetView)}; server saw: ${server.log}")
        val addButton = views(sheetView).first { it.id == R.id.addAutoAddButton }
        // The click goes to the button1 view inside the add button's container, not to the
        // container itself.
        views(addButton).first { it.id == android.R.id.button1 }.performClick()
        // The add is complete only once the screen has set a result intent carrying
        // ACTIVITY_RESULT_LASTADDEDID.
        val added = waitFor { shadowOf(screen).resultIntent?.takeIf { it.hasExtra("ACTIVITY_RESULT_LASTADDEDID") } }!!
        screen.finish()
        // Robolectric does not pass results between activities, so the main screen is handed the
        // add screen's result code and intent by hand.
        shadowOf(main).receiveResult(next, shadowOf(screen).resultCode, added)
        val shown = waitFor { shownTexts(main.window.decorView).takeIf { "A Lantern for Ghosts" in it } }
        println("Main screen: $shown")
        // The main list must show the new title, its author and the book that was already there.
        assertTrue(shown!!.containsAll(listOf("A Lantern for Ghosts", "Mara Quillfeather", "Dune")))
    }

    @Test
    fun suggestionsHideOnATapBesideThemUntilTheTextChangesAndWhenNothingMatches() {
        CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val (_, screen) = openAddScreen(main, R.id.rightButton)
        val searchBar = views(screen.window.decorView).filterIsInstance<EditText>().first { it.id == R.id.searchBar && it.isShown }
        searchBar.setText("wrenhall")
        val suggestions = waitFor { views(screen.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is InstantSearchAdapterBooks && it.isShown } }!!
        val content = (suggestions.parent.parent as View).findViewById<android.view.ViewGroup>(R.id.addAutoContent)!!
        // The dimming view is matched by exact class, so subclasses of View in the results area
        // are skipped.
        val dimming = views(content).first { it.javaClass == View::class.java }
        // A tap on the results area lands on the dimming view, above the results.
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        // A single tap beside the suggestions hides both the suggestion list and the dimming view.
        assertTrue(!suggestions.isShown && !dimming.isShown)
        // Changing the text brings the suggestions back, this time narrowed to the one book that
        // matches and its author.
        searchBar.setText("wrenhall rivers")
        assertTrue(waitFor { suggestions.takeIf { it.isShown && shownTexts(it) == listOf("Rivers of Copper", "Tobias Wrenhall") } } != null)
        searchBar.setText("wrenhall orchard")
        // When nothing matches, the list hides; true.takeIf stays null until it does.
        assertTrue(waitFor { true.takeIf { !suggestions.isShown } } == true)
    }

    @Test
    fun addManuallyMeetsTheSubscriptionGate() {
        CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val (_, screen) = openAddScreen(main, R.id.rightButton)
        val searchBar = views(screen.window.decorView).filterIsInstance<EditText>().first { it.id == R.id.searchBar && it.isShown }
        searchBar.setText("quillfeather")
        // The search editor action runs a full search, so result rows appear instead of the
        // suggestion list.
        searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The stand-in has "The Quiet Atlas" without a cover: its row shows the placeholder.
        val listed = waitFor { shownTexts(screen.window.decorView).takeIf { "Not found? Add this book manually" in it } }!!
        assertTrue(listed.any { "The Quiet Atlas" in it })
        // The tap lands on the row that offers a manual add at the end of the results.
        tapRow(screen.window.decorView, "Not found? Add this book manually")
        // The stand-in licence has expired: the app asks for a subscription and opens no edit screen.
        val gate = waitFor {
            // The texts are gathered from every showing dialog fragment, and kept only once one of
            // them shows "Subscription required".
            screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
                .flatMap { shownTexts(it) }.takeIf { "Subscription required" in it }
        }
        // The next started activity is printed to show that no edit screen was opened.
        println("Add manually: $gate; started: ${shadowOf(screen).nextStartedActivity}")
        // The prompt must also carry the text explaining that an active subscription is needed.
        assertTrue(gate!!.contains("To use this online service you need an active subscription."))
    }
}
