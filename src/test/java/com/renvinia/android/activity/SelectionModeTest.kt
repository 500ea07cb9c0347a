/*
 * Robolectric tests of selection mode on the main screen. A long press on a row swaps the
 * collections tab bar for the selection bar. The selection menu, reached from that bar or from the
 * details' action button, is found by its fragment tag once its dialog shows. One test runs
 * duplicate, the collection status change and remove on Emma in that order, checking the database
 * and the shown list after each. Selection mode ends after the status change, so Emma is
 * long-pressed again before removing.
 */
package com.renvinia.android.activity

import android.os.Looper
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.TextView
import com.renvinia.R
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Selection mode on the main screen: a long press selects a row; the selection menu duplicates (behind the licence gate) and removes; the action bar changes the collection status. */
@RunWith(RobolectricTestRunner::class)
class SelectionModeTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /**
     * Climbs from the title's text view to the list's direct child, the row that takes the long
     * press.
     */
    private fun rowOf(main: MainBooks, title: String): View {
        var row: View = views(main.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == title }
        while (row.parent !is AbsListView) row = row.parent as View
        return row
    }

    /**
     * Keeps the shown order, so the check after removing also checks the order.
     */
    private fun listedTitles(main: MainBooks, titles: List<String>) =
        shownTexts(main.window.decorView).filter { it in titles }

    /** Opens the selection menu from the selection bar. */
    private fun openMenu(main: MainBooks): SelectionMenuDialogFragment {
        // The menu is polled by its tag until its dialog is showing.
        main.findViewById<Button>(R.id.selectionMenuButton)!!.performClick()
        return waitFor {
            (main.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_SELECTION_MENU_DIALOG_FRAGMENT") as? SelectionMenuDialogFragment)
                ?.takeIf { it.dialog?.isShowing == true }
        }!!
    }

    @Test
    fun longPressSelectsThenDuplicateStatusAndRemove() {
        val titles = listOf("Dune", "Emma", "Ulysses")
        val main = startMainWithBooks(titles.zip(listOf("Frank Herbert", "Jane Austen", "James Joyce")))

        rowOf(main, "Emma").performLongClick()
        // Idling lets the selection bar replace the collections tab bar before both are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.findViewById<View>(R.id.selectionBottomBar)!!.isShown)
        assertFalse(main.findViewById<View>(R.id.main_collections_tab_bar)!!.isShown)
        val selected = main.findViewById<TextView>(R.id.numSelectedTextView)!!.text.toString()
        println("Selection bar: $selected")
        assertEquals("1 selected", selected)
        var menu = openMenu(main)
        println("Selection menu: " + menu.getAvailableOptions().map { it.title })

        // Without a subscription, duplicating meets the licence gate: the purchase screen.
        menu.duplicateOption.performClick()
        // The purchase screen is recognised as the next activity started, by class name.
        val gate = waitFor { shadowOf(main).nextStartedActivity }!!
        println("Duplicate -> ${gate.component!!.shortClassName}")
        assertEquals(main.appConstants.iapActivityClass.name, gate.component!!.className)

        // The action bar's "Collection Status" puts the selection on the wish list and ends selection mode.
        views(main.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == "Collection Status" }.performClick()
        // The status chooser is a dialog fragment found by its tag; only a showing dialog is
        // taken.
        val statuses = waitFor {
            main.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_CHANGE_COLLECTION_STATUS")?.let { (it as androidx.fragment.app.DialogFragment).dialog }?.takeIf { it.isShowing }
        }!!
        // The chooser's rows are found through their android.R.id.text1 views; the tap below goes
        // to the text's parent, the row itself.
        val rows = views(statuses.window!!.decorView).filterIsInstance<TextView>().filter { it.id == android.R.id.text1 }
        println("Collection status rows: " + rows.map { it.text })
        (rows.first { it.text == "On Wish List" }.parent as View).performClick()
        // Emma's id is found among ids 1 to 3 by title, not assumed from insertion order.
        val emma = (1..3).map { main.database.helper.getCollectible(it) as Book }.first { it.title == "Emma" }
        // The status is re-read from the database until the change lands.
        val status = waitFor { main.database.helper.getCollectible(emma.id)!!.getCollectionStatus().takeIf { it == CollectionStatus.ON_WISH_LIST } }
        println("Emma's collection status: $status")
        assertEquals(CollectionStatus.ON_WISH_LIST, status)
        // Waits for the selection bar to hide, which ends selection mode before Emma is
        // long-pressed again.
        waitFor { (!main.findViewById<View>(R.id.selectionBottomBar)!!.isShown).takeIf { it } }!!

        rowOf(main, "Emma").performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        menu = openMenu(main)
        menu.removeOption.performClick()
        // Polled until two of the three titles remain listed.
        val left = waitFor { listedTitles(main, titles).takeIf { it.size == 2 } }!!
        println("After remove: $left")
        // Emma is gone and the other two keep their order.
        assertEquals(listOf("Dune", "Ulysses"), left)
        assertFalse(main.findViewById<View>(R.id.selectionBottomBar)!!.isShown)
        assertTrue(main.findViewById<View>(R.id.main_collections_tab_bar)!!.isShown)
    }

    @Test
    fun detailsMenuButtonOpensTheSelectionMenu() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))
        tapRow(main.window.decorView, "Dune")
        // Tapping a row opens its details, and their shown action button opens the same selection
        // menu.
        waitFor { views(main.window.decorView).firstOrNull { it.id == R.id.actionButton && it.isShown } }!!.performClick()
        val menu = waitFor {
            (main.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_SELECTION_MENU_DIALOG_FRAGMENT") as? SelectionMenuDialogFragment)
                ?.takeIf { it.dialog?.isShowing == true }
        }
        println("Details' Menu: " + menu?.getAvailableOptions()?.map { it.title })
        assertTrue(menu != null)
    }
}
