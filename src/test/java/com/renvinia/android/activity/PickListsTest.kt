/*
 * Covers the pick lists reached from the drawer: adding, renaming, merging and removing entries,
 * the edit screen's picker that reads them, and Maintenance's removal of unused entries. openList
 * opens a list by its title, and addPublisher adds to the Publisher list through its add button.
 * enterName fills the entry dialog of the fragment tagged FRAGMENT_TAG_MPL_DETAIL and confirms it.
 * entries waits for the shown text1 rows. Each test checks both the screen and the database,
 * reading the books by ids 1 and 2 in the order they were added.
 */
package com.renvinia.android.activity

import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renvinia.R
import com.renvinia.android.entity.Author
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Publisher
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The pick lists, from the drawer's "Manage Pick Lists": add, rename, merge and remove entries, and the edit screen's picker. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PickListsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    private val books = listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen")

    /** The drawer's "Manage Pick Lists", then the list of that title. */
    private fun openList(main: MainBooks, list: String): FragmentActivity {
        // After the tap, the list's entries show in this same activity, so the same screen is
        // returned and no new one is built.
        val screen = openFromDrawer(main, "Manage Pick Lists")
        tapRow(screen.window.decorView, list)
        return screen
    }

    /** Types the name into the entry's dialog and presses OK. */
    private fun enterName(screen: FragmentActivity, name: String) {
        // The dialog belongs to the detail fragment; waiting covers the time until the fragment
        // has created it after the add button or a row tap.
        val dialog = waitFor {
            (screen.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_MPL_DETAIL") as? ManagePickListDetailFragment)?.dialog as? AlertDialog
        }!!
        dialog.findViewById<EditText>(R.id.mpl_displayname)!!.setText(name)
        // OK is pressed and the looper run, so the list and the database are updated before the
        // caller reads them.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The entries the list shows. */
    private fun entries(screen: FragmentActivity) = waitFor {
        // Entries are the shown text1 views. An empty list counts as not ready so waitFor keeps
        // trying, and the call throws once waitFor gives up.
        views(screen.window.decorView).filterIsInstance<TextView>().filter { it.id == android.R.id.text1 && it.isShown }.map { it.text.toString() }.takeIf { it.isNotEmpty() }
    }!!

    private fun addPublisher(main: MainBooks, name: String): FragmentActivity {
        val screen = openList(main, "Publisher")
        // The add button opens an empty entry dialog for the new name.
        views(screen.window.decorView).first { it.id == R.id.addButton }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        enterName(screen, name)
        return screen
    }

    @Test
    fun addAnEntry() {
        val main = startMainWithBooks(books)
        val screen = addPublisher(main, "Ace Books")
        val shown = waitFor { entries(screen).takeIf { "Ace Books" in it } }
        println("Publisher list: $shown")
        // The Publisher list must hold exactly the new entry.
        assertEquals(listOf("Ace Books"), shown)
        assertTrue(main.database.helper.lookUpItemExists("Ace Books", Publisher::class.java))
    }

    @Test
    fun renameAnEntry() {
        val main = startMainWithBooks(books)
        val screen = openList(main, "Author")
        println("Author list: ${entries(screen)}")
        // Tapping an entry opens the same dialog filled with its name; the rename must reach the
        // book that uses it, Dune with id 1.
        tapRow(screen.window.decorView, "Frank Herbert")
        enterName(screen, "Frank P. Herbert")
        val shown = waitFor { entries(screen).takeIf { "Frank P. Herbert" in it } }
        val dune = main.database.helper.getCollectible(1) as Book
        println("Renamed: $shown, Dune's authors: ${dune.authorStringList}")
        assertEquals(listOf("Frank P. Herbert"), dune.authorStringList)
    }

    @Test
    fun aNameAlreadyInTheListIsRefused() {
        val main = startMainWithBooks(books)
        val screen = openList(main, "Author")
        tapRow(screen.window.decorView, "Jane Austen")
        // Renaming to a name already in the list gives the exists message. The old entry and the
        // second book's author must stay as they were.
        enterName(screen, "Frank Herbert")
        val message = waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.let { shownTexts(it) }?.takeIf { "This item already exists" in it } }
        println("Refused: $message")
        assertTrue(main.database.helper.lookUpItemExists("Jane Austen", Author::class.java))
        assertEquals(listOf("Jane Austen"), (main.database.helper.getCollectible(2) as Book).authorStringList)
    }

    @Test
    fun theEditScreensPickerUsesTheList() {
        val main = startMainWithBooks(books)
        // The publisher is added first and its screen closed, so the picker opened below must list
        // it.
        addPublisher(main, "Ace Books").finish()
        val screen = edit(main, listOf("Dune"))
        // The Publisher field is the shown EditLookUpItem whose texts contain Publisher; clicking
        // it starts the picker for a result.
        waitFor { views(screen.window.decorView).filterIsInstance<EditLookUpItem>().firstOrNull { it.isShown && "Publisher" in shownTexts(it) } }!!.performClick()
        val pickerIntent = waitFor { shadowOf(screen).nextStartedActivityForResult }!!
        val picker = Robolectric.buildActivity(SingleLookUpItemPickerActivity::class.java, pickerIntent.intent).setup().get()
        println("Picker shows: ${entries(picker)}")
        tapRow(picker.window.decorView, "Ace Books")
        // Picking an entry finishes the picker at once, and its result is then handed back to the
        // edit screen by hand.
        assertTrue(picker.isFinishing)
        shadowOf(screen).receiveResult(pickerIntent.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // Saving from the menu stores the picked publisher, which is read back once the screen has
        // finished.
        shadowOf(screen).clickMenuItem(R.id.edit_menu_save)
        waitFor { screen.isFinishing.takeIf { it } }!!
        val publisher = (main.database.helper.getCollectible(1) as Book).publisherString
        println("Dune's publisher: $publisher")
        assertEquals("Ace Books", publisher)
    }

    /** A long press checks an entry for merging; one checked entry is not enough; two merge into the one picked. */
    @Test
    fun mergeTwoEntries() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Dune Messiah" to "F. Herbert"))
        val screen = openList(main, "Author")
        // A row is the parent of its name's TextView, the view the long press goes to.
        fun row(name: String) = views(screen.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == name }.parent as android.view.View
        // Taps the add button, which acts as merge while entries are checked, and returns the
        // texts of the dialog that follows.
        fun merge(): List<String> {
            views(screen.window.decorView).first { it.id == R.id.addButton }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        }
        // Both authors must be listed before the long press.
        waitFor { entries(screen).takeIf { it.size == 2 } }
        // The long press checks one entry only, so the merge that follows gives the refusal
        // message.
        row("F. Herbert").performLongClick()
        val refused = merge()
        ShadowDialog.getLatestDialog().dismiss()
        // With one entry already checked, this tap checks the second entry too.
        tapRow(screen.window.decorView, "Frank Herbert")
        // With two entries checked, the dialog lists the choices to merge into. The next line
        // picks its item at position 1, and the assertions expect the first author's full name to
        // survive.
        val choices = merge()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(1), 1, 1) }
        // Merging leaves a single entry, and both books now carry it.
        val shown = waitFor { entries(screen).takeIf { it.size == 1 } }
        val authors = (1..2).map { (main.database.helper.getCollectible(it) as Book).authorStringList }
        println("One checked: $refused; two: $choices; list after merging: $shown; the books' authors: $authors")
        assertTrue("Check two or more entries to merge." in refused)
        assertEquals(listOf("Frank Herbert"), shown)
        assertEquals(listOf(listOf("Frank Herbert"), listOf("Frank Herbert")), authors)
    }

    @Test
    fun removeAnEntry() {
        val main = startMainWithBooks(books)
        val screen = openList(main, "Author")
        // The row is the name's parent; its delete button asks before removing anything.
        val row = waitFor { views(screen.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == "Jane Austen" } }!!.parent as android.view.View
        row.findViewById<android.view.View>(R.id.deleteButton)!!.performClick()
        val question = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        val asked = shownTexts(question.window!!.decorView)
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val shown = waitFor { entries(screen).takeIf { it.size == 1 } }
        val emma = (main.database.helper.getCollectible(2) as Book).authorStringList
        println("Asked: $asked; list after removing: $shown; Emma's authors: $emma")
        // The question counts the books that use the entry, here 1. After Yes, that book has no
        // author and only the other entry remains.
        assertTrue(asked.any { it.contains("taken off the books that use it: 1.") })
        assertEquals(listOf("Frank Herbert"), shown)
        assertEquals(emptyList<String>(), emma)
    }

    /** Maintenance removes the unused entries, for a licence that allows it. */
    @Test
    fun removingUnusedEntriesMeetsTheLicenceGate() {
        val main = startMainWithBooks(books)
        addPublisher(main, "Ace Books").finish()
        // Ace Books is used by no book when Maintenance is opened, so it is a candidate for the
        // removal.
        val maintenance = openFromDrawer(main, "Maintenance")
        tapRow(maintenance.window.decorView, "Remove all unused pick list entries")
        // The Yes button appears once the confirmation dialog is up.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.takeIf { it.text == "Yes" } }!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val kept = main.database.helper.lookUpItemExists("Ace Books", Publisher::class.java)
        println("Unused publisher kept after Remove unused (stand-in licence expired): $kept")
        // The entry is still there, because the licence in force here does not allow the removal.
        assertTrue(kept)
    }
}
