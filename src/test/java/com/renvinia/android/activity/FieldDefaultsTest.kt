/*
 * Sets owner, location and store defaults on the Field Defaults screen by creating a new entry in
 * each field's picker, turns on two read switches, picks eight stars and closes the screen. A book
 * then added by ISBN from the main screen must carry those three values, a rating of 8 and one
 * finished read event dated today. The screen runs through its own controller, so its pause, stop
 * and destroy happen before the add.
 */
package com.renvinia.android.activity

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity
import com.renvinia.R
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditRatingView
import com.renvinia.android.edit.EditSwitchView
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.entity.Book
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerDialogFragment
import com.renvinia.android.main.FieldDefaultsActivityBooks
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings' "Field Defaults": the values set there are what a book added next starts with. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FieldDefaultsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /** Taps the field of that title; in its picker types the name, presses New and OK: the new entry is picked. */
    private fun pickNew(screen: FragmentActivity, title: String, name: String) {
        val field = views(screen.window.decorView).filterIsInstance<EditLookUpItem>().first { title in shownTexts(it) }
        // Tapping the field opens its picker, which is found below among the child fragments of
        // the screen's fragments, and only once its dialog is showing.
        field.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = waitFor {
            screen.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<SingleLookUpItemPickerDialogFragment>().firstOrNull { it.dialog?.isShowing == true }
        }!!
        val pickerView = picker.dialog!!.window!!.decorView
        // Passing false sets the query without submitting it. The name typed becomes the new
        // entry's display name, which is printed below.
        views(pickerView).filterIsInstance<SearchView>().first().setQuery(name, false)
        views(pickerView).first { it.id == R.id.addButton }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The new-entry dialog is looked up on the screen's own fragment manager, not on a child
        // one as the picker was.
        val add = waitFor { screen.supportFragmentManager.fragments.filterIsInstance<ManagePickListDetailFragment>().firstOrNull()?.dialog as? AlertDialog }!!
        println("$title: new entry ${add.findViewById<EditText>(R.id.mpl_displayname)!!.text}")
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The new entry is picked at once: the picker closes and the field shows it.
        waitFor { field.takeIf { picker.dialog?.isShowing != true && it.value == name } }!!
    }

    @Test
    fun defaultsSetOnTheirScreenGoIntoTheNextAddedBook() {
        CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val settings = openFromDrawer(main, "Settings")
        tapSetting(settings, "Field Defaults")
        val opened = waitFor { shadowOf(settings).nextStartedActivity }!!
        assertEquals(FieldDefaultsActivityBooks::class.java.name, opened.component!!.className)
        // The controller is kept so the screen's lifecycle can be ended by hand after Back.
        val controller = Robolectric.buildActivity(FieldDefaultsActivityBooks::class.java, opened).setup()
        val screen = controller.get()
        shadowOf(Looper.getMainLooper()).idle()

        pickNew(screen, "Owner", "Anna")
        pickNew(screen, "Location", "Shelf B")
        pickNew(screen, "Store", "Corner Books")
        for (switch in listOf("Read It", "Set today as reading date")) {
            views(screen.window.decorView).filterIsInstance<EditSwitchView>().first { switch in shownTexts(it) }.switch.performClick()
        }
        // The eighth star button gives the rating of 8 that is asserted on the added book.
        views(screen.window.decorView).filterIsInstance<EditRatingView>().first().findViewById<View>(R.id.star8ImageButton)!!.performClick()
        println("Field Defaults: ${shownTexts(screen.window.decorView)}")
        // Closed with Back: the screen saves as it pauses, finishing.
        screen.onBackPressed()
        // Back leaves the screen finishing. The controller then runs pause, stop and destroy, so
        // the defaults are in main.prefs before they are printed and before the next book is
        // added.
        controller.pause().stop().destroy()
        println("Saved: owner ${main.prefs.fieldDefaultOwner}, location ${main.prefs.fieldDefaultLocation}, store ${main.prefs.fieldDefaultStore}, rating ${main.prefs.fieldDefaultMyRating}")
        returnResult(main, settings)

        // addIsbnFromMain returns the new book's id, which is used to read the book straight back
        // from the database.
        val id = addIsbnFromMain(main, "9798000001028")
        val book = main.database.helper.getCollectible(id) as Book
        println("Added ${book.title}: owner ${book.ownerString}, location ${book.locationString}, store ${book.storeString}, rating ${book.getMyRating()}")
        assertEquals(listOf("Anna", "Shelf B", "Corner Books", 8), listOf(book.ownerString, book.locationString, book.storeString, book.getMyRating()))
        val read = book.readEvents.map { listOf(it.readingStatus, it.endDateYear, it.endDateMonth, it.endDateDay) }
        println("Read events: $read")
        val today = Calendar.getInstance()
        // Calendar months count from 0, hence the + 1. The expected list holds one finished read
        // event ending today.
        assertEquals(listOf(listOf(ReadingStatus.FINISHED, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))), read)
    }
}
