package com.renvinia.android.activity

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.main.ListTopBar
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The list's top bar: its view button switches list, cards and cover wall; its jump button jumps to the book picked last. */
@RunWith(RobolectricTestRunner::class)
class ViewJumpButtonsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    private val books = listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Children of Dune" to "Frank Herbert")
    private val titles = books.map { it.first }

    /** The list top bar's buttons in their row: back, folder, text, jump, view, sort. */
    private fun barButton(main: MainBooks, index: Int): View =
        (main.findViewById<ListTopBar>(R.id.topBarFragment)!!.getChildAt(0) as LinearLayout).getChildAt(index)

    /** Pushes the view button and picks the mode's row in the list it offers. */
    private fun pickViewMode(main: MainBooks, name: String) {
        assertTrue(barButton(main, 4).isShown)
        barButton(main, 4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val row = views(list).filterIsInstance<TextView>().first { it.text.toString() == name }
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun viewButtonShowsCardsAndCoverWallAndJumpButtonHighlightsTheBookPickedLast() {
        val main = startMainWithBooks(books)
        val listView = main.findViewById<ListView>(R.id.collectiblelistfragment_listview)!!

        // Pick Emma, close its details, then jump: the list scrolls to Emma's row and highlights it briefly.
        var row: View = views(listView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == "Emma" }
        while (row.parent !is AbsListView) row = row.parent as View
        listView.performItemClick(row, listView.getPositionForView(row), listView.getItemIdAtPosition(listView.getPositionForView(row)))
        main.onBackPressed()
        assertTrue(barButton(main, 3).isShown)
        barButton(main, 3).performClick()
        val highlighted = main.listFragment.brieflyHighlightedResult
        val index = main.listFragment.getCollectibles()!!.indexOf(highlighted)
        println("Jump: highlighted row $index, ${views(listView.getChildAt(index)).filterIsInstance<TextView>().map { it.text }}")
        assertEquals(main.prefs.selectedCollectibleIDForDetail, highlighted?.id)
        assertTrue(views(listView.getChildAt(index)).filterIsInstance<TextView>().any { it.text.toString() == "Emma" })

        pickViewMode(main, "Cards")
        val cards = main.findViewById<RecyclerView>(R.id.cardViewRecyclerView)!!
        val cardTitles = waitFor { shownTexts(cards).filter { it in titles }.takeIf { it.size == 3 } }
        println("Cards: $cardTitles, list shown: ${listView.isShown}, saved mode: ${main.prefs.getSavedViewMode()}")
        assertEquals(titles.sorted(), cardTitles?.sorted())
        assertEquals(false, listView.isShown)

        pickViewMode(main, "Images")
        val wall = main.findViewById<RecyclerView>(R.id.collectiblelistfragment_gridview)!!
        // Position 0 is the slider cell; a cell for each book follows.
        val cells = waitFor { (0 until wall.childCount).map { wall.getChildAt(it) }.filter { wall.getChildAdapterPosition(it) > 0 }.takeIf { it.size == 3 } }
        println("Cover wall: shown ${wall.isShown}, ${cells?.size} book cells, cards shown: ${cards.isShown}")
        assertEquals(3, cells?.size)
        assertEquals(true, wall.isShown && !cards.isShown)
    }
}
