/*
 * Robolectric tests that drive the book edit screens: tabs are opened, date fields tapped and
 * their pickers set, and the read event dialog filled and saved. The changes are then read back
 * from the database by id. Helpers find views across the screen and every showing dialog fragment,
 * including nested ones. They idle the main looper after each tap so the resulting dialog or
 * change is in place before the next step. One test edits a single book through its tabs, another
 * sets dates on the Value tab and checks the details page, and the last edits two books at once.
 */
package com.renvinia.android.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.renvinia.R
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.ReadEventDialogFragment
import com.renvinia.android.entity.Book
import com.renvinia.android.fragment.AlertDialogFragment
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Read events added and edited, and the purchase and sold dates, from the launcher through the edit screens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ReadEventsAndDatesTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /**
     * Depth first: each fragment is followed by those of its child manager, so dialogs hosted
     * inside other fragments are found too.
     */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Polls for the first fragment of type T whose dialog is showing; reified lets the type filter
     * run on T.
     */
    private inline fun <reified T : DialogFragment> FragmentActivity.shownDialog() =
        waitFor { fragments(supportFragmentManager).filterIsInstance<T>().firstOrNull { it.dialog?.isShowing == true } }!!

    /** The screen's and its open dialogs' views. */
    private fun FragmentActivity.allViews() = (listOf(window.decorView) + fragments(supportFragmentManager).filterIsInstance<DialogFragment>()
        .mapNotNull { it.dialog?.takeIf { d -> d.isShowing }?.window?.decorView }).flatMap { views(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the date field with that title and picks the date in its picker. */
    private fun pickDate(screen: FragmentActivity, title: String, year: Int, month: Int, day: Int) {
        // allViews lists the screen's views before the dialogs' views, so lastOrNull picks the
        // field in a dialog over one on the screen when both carry the title.
        waitFor { screen.allViews().filterIsInstance<EditDateView>().lastOrNull { it.isShown && it.title == title } }!!.performClick()
        // Dates come 1-based, as Book stores them; the picker's updateDate below takes 0-based
        // months, hence month - 1: passing 2020, 5, 17 sets month 4, May.
        idle()
        (screen.shownDialog<DatePickerFragment>().dialog as DatePickerDialog).apply { updateDate(year, month - 1, day) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun openTab(screen: FragmentActivity, text: String) {
        // Only a shown tab bar is used, and the tab is tapped through its view.
        val tabs = waitFor { screen.allViews().filterIsInstance<TabLayout>().firstOrNull { it.isShown } }!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == text }.view.performClick()
        idle()
    }

    private fun tapShown(screen: FragmentActivity, id: Int) {
        waitFor { screen.allViews().firstOrNull { it.id == id && it.isShown } }!!.performClick()
        idle()
    }

    /** The shown read event's row, tapped: the edit dialog. */
    private fun tapReadEvent(screen: FragmentActivity) {
        // Starting from the shown status text, parents are climbed to the first view with a click
        // listener, the row itself; with no such ancestor the cast fails at the top of the tree.
        var row: View = waitFor { screen.allViews().firstOrNull { it.id == R.id.statusTextView && it.isShown } }!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        idle()
    }

    /** The read event dialog's dates picked, then its Save. */
    private fun saveReadEvent(screen: FragmentActivity, start: Triple<Int, Int, Int>?, end: Triple<Int, Int, Int>) {
        // Waits for the dialog to be open before its date fields are searched.
        screen.shownDialog<ReadEventDialogFragment>()
        // A null start leaves the dialog's start date as it is.
        start?.let { pickDate(screen, "Start Date", it.first, it.second, it.third) }
        pickDate(screen, "End Date", end.first, end.second, end.third)
        // Looked up again after the pickers, rather than held from the first lookup.
        screen.shownDialog<ReadEventDialogFragment>().binding.saveButton.performClick()
        idle()
    }

    /**
     * One list of six numbers per read event: start year, month and day, then end year, month and
     * day.
     */
    private fun dates(book: Book) = book.readEvents.map { listOf(it.startDateYear, it.startDateMonth, it.startDateDay, it.endDateYear, it.endDateMonth, it.endDateDay) }

    @Test
    fun readEventAddedEditedAndAStartAfterItsEndRefused() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val screen = edit(main, listOf("Dune"))
        openTab(screen, "Read History")
        tapShown(screen, R.id.addReadEventButton)

        // An end before the start is refused: the dialog says so and stays open.
        saveReadEvent(screen, Triple(2024, 3, 10), Triple(2024, 3, 1))
        // The alert is the refusal for an end of 1 March set before a start of 10 March.
        val refusal = screen.shownDialog<AlertDialogFragment>()
        println("Refused: ${shownTexts(refusal.dialog!!.window!!.decorView)}")
        // Dismissing the alert returns to the read event dialog, which still holds the start date.
        refusal.dialog!!.dismiss()
        idle()
        // Only the end moves, to 20 March; the start kept from above is 10 March.
        saveReadEvent(screen, null, Triple(2024, 3, 20))

        // The added event, edited: a later end.
        tapReadEvent(screen)
        // The end moves on to 2 April while the start stays, giving the expected 2024-3-10 to
        // 2024-4-2.
        saveReadEvent(screen, null, Triple(2024, 4, 2))
        shadowOf(screen).clickMenuItem(R.id.edit_menu_save)
        // The one book added is read as id 1; the block yields null until the saved event is
        // there.
        val saved = waitFor { dates(main.database.helper.getCollectible(1) as Book).takeIf { it.isNotEmpty() } }
        println("Read events: $saved")
        assertEquals(listOf(listOf(2024, 3, 10, 2024, 4, 2)), saved)
    }

    @Test
    fun purchaseAndSoldDatesPickedOnTheValueTab() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val screen = edit(main, listOf("Dune"))
        openTab(screen, "Value")
        pickDate(screen, "Purchase Date", 2020, 5, 17)
        pickDate(screen, "Date Sold", 2023, 11, 2)
        shadowOf(screen).clickMenuItem(R.id.edit_menu_save)
        // Polls until the purchase year is above zero, that is, until the save has reached the
        // database.
        val saved = waitFor {
            (main.database.helper.getCollectible(1) as Book).let { listOf(it.purchaseDateYear, it.purchaseDateMonth, it.purchaseDateDay, it.soldDateYear, it.soldDateMonth, it.soldDateDay) }
                .takeIf { it[0] > 0 }
        }
        println("Purchase and sold dates: $saved")
        assertEquals(listOf(2020, 5, 17, 2023, 11, 2), saved)
        // The details show the date by its display form alone.
        returnResult(main, screen)
        views(main.window.decorView).first { it.id == androidx.appcompat.R.id.action_mode_close_button && it.isShown }.performClick() // the selection closes
        // The row tap opens the details, whose page is polled until it holds a purchase date.
        tapRow(main.window.decorView, "Dune")
        val details = waitFor { detailPages(main.window.decorView).firstOrNull { "purchasedate" in it } }!!
        println("Details: $details")
        // The stored 2020-5-17 appears as "May 17, 2020".
        assertTrue(details.contains("purchasedate</td><td>May 17, 2020</td>"))
    }

    @Test
    fun purchaseDateAndReadEventSetOnManyBooks() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))
        val screen = edit(main, listOf("Dune", "Emma"))
        // The Purchase Date and Read History rows are tapped before the edit menu item brings up
        // their editors.
        tapRow(screen.window.decorView, "Purchase Date")
        tapRow(screen.window.decorView, "Read History")
        shadowOf(screen).clickMenuItem(R.id.menu_edit)
        idle()
        pickDate(screen, "Purchase Date", 2021, 6, 1)
        tapShown(screen, R.id.addReadEventButton)
        // Start 5 June, end 30 June; the end is then moved to 4 July.
        saveReadEvent(screen, Triple(2021, 6, 5), Triple(2021, 6, 30))
        tapReadEvent(screen)
        saveReadEvent(screen, null, Triple(2021, 7, 4))
        shadowOf(screen).clickMenuItem(R.id.menu_save)
        // The save asks for confirmation here, and "Yes" is tapped once it shows.
        waitFor { screen.allViews().filterIsInstance<android.widget.Button>().firstOrNull { it.isShown && it.text == "Yes" } }!!.performClick()
        // The screen finishing marks the save as done before the books are read.
        waitFor { screen.isFinishing.takeIf { it } }!!
        val books = (1..2).map { (main.database.helper.getCollectible(it) as Book).let { b -> listOf(b.purchaseDateYear, b.purchaseDateMonth, b.purchaseDateDay) to dates(b) } }
        println("Books: $books")
        // Both books, ids 1 and 2, must carry the same purchase date and the same single read
        // event.
        assertEquals((1..2).map { listOf(2021, 6, 1) to listOf(listOf(2021, 6, 5, 2021, 7, 4)) }, books)
    }
}
