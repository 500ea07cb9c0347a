/*
 * Robolectric tests of the main screen's quick search. Text is set on the search field and the
 * hits list is polled until it shows the expected number of rows. The rows are then scrolled into
 * view and read. Tapping the last row switches the main list to the full set of matches, and
 * clearing the field is checked to hide the hits and bring back the whole list.
 */
package com.renvinia.android.activity

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Typing in the main screen's search field lists up to five hits and "show all", which lists every match. */
@RunWith(RobolectricTestRunner::class)
class QuickSearchTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /**
     * Six titles contain "the" and one does not, so "the" gives more matches than the five hits
     * shown.
     */
    private val books = listOf(
        "The Hobbit" to "J. R. R. Tolkien", "The Road" to "Cormac McCarthy", "The Stand" to "Stephen King",
        "The Trial" to "Franz Kafka", "The Waves" to "Virginia Woolf", "The Shining" to "Stephen King", "Emma" to "Jane Austen"
    )

    private fun hits(main: MainBooks) = main.findViewById<RecyclerView>(R.id.main_quick_search_results)!!

    /** The row at the position, after the user has scrolled it into view. */
    private fun row(rows: RecyclerView, position: Int): View {
        // Scrolling and then idling lets the list lay out and bind the row;
        // findViewHolderForAdapterPosition gives null for a row not laid out, which the !! turns
        // into a failure.
        rows.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun typingListsFiveHitsAndShowAllListsEveryMatch() {
        val main = startMainWithBooks(books)
        main.searchView.binding.text1.setText("the")
        // Six rows: five hits plus the "show all" row.
        val rows = waitFor { hits(main).takeIf { it.isShown && it.adapter!!.itemCount == 6 } }!!
        // The screen holds a few rows at a time; the user scrolls down to read them all.
        val texts = (0 until 6).map { shownTexts(row(rows, it)) }
        println("Quick search 'the': $texts")
        // Row 5, the sixth, is "show all", so exactly five rows start with "The ".
        assertEquals(5, texts.count { row -> row.any { it.startsWith("The ") } })

        row(rows, 5).performClick()
        // The list counts as filtered once Emma is gone and The Shining is listed.
        val list = waitFor { shownTexts(main.findViewById<View>(R.id.main_list_container)!!).takeIf { "Emma" !in it && "The Shining" in it } }!!
        println("Show all: $list")
        assertTrue(list.containsAll(books.map { it.first }.filter { it.startsWith("The") }))
    }

    @Test
    fun emptyingTheFieldHidesTheHitsAndListsAllAgain() {
        val main = startMainWithBooks(books)
        main.searchView.binding.text1.setText("emma")
        // One hit for "emma" plus "show all" makes two rows; row 1 is "show all".
        val rows = waitFor { hits(main).takeIf { it.isShown && it.adapter!!.itemCount == 2 } }!!
        row(rows, 1).performClick()
        waitFor { shownTexts(main.findViewById<View>(R.id.main_list_container)!!).takeIf { "The Hobbit" !in it } }!!
        main.searchView.binding.text1.setText("")
        // An empty query brings The Hobbit back, since the list is no longer filtered.
        val list = waitFor { shownTexts(main.findViewById<View>(R.id.main_list_container)!!).takeIf { "The Hobbit" in it } }!!
        println("Empty search: hits shown ${hits(main).isShown}, list $list")
        assertFalse(hits(main).isShown)
        assertTrue("Emma" in list)
    }
}
