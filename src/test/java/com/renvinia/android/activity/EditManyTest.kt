/*
 * Selects two of three books for the multi-edit screen, sets their page count to 320 through the
 * field list, saves and confirms, then reads all three books back from the database. The
 * unselected book must keep a page count of 0, which shows the edit reaches only the selected
 * books.
 */
package com.renvinia.android.activity

import android.os.Looper
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.renvinia.android.edit.EditTextField
import com.renvinia.android.entity.Book
import org.junit.Assert.assertEquals
import com.renvinia.R
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Editing many books at once, from the launcher's selection menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EditManyTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun fieldsPickedAreSetOnEverySelectedBook() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce"))
        val screen = edit(main, listOf("Dune", "Emma"))
        println("Fields: ${waitFor { shownTexts(screen.window.decorView).takeIf { "Number of Pages" in it } }}")

        // Pick the field, edit it, type the value, save, and confirm.
        tapRow(screen.window.decorView, "Number of Pages")
        shadowOf(screen).clickMenuItem(R.id.menu_edit)
        // Idling the main looper runs the work the edit menu item posted, so the page count field
        // can appear.
        shadowOf(Looper.getMainLooper()).idle()
        val field = waitFor { views(screen.window.decorView).filterIsInstance<EditTextField>().firstOrNull { it.isShown && it.hint == "Number of Pages" } }!!
        field.textInputEditText.setText("320")
        shadowOf(screen).clickMenuItem(R.id.menu_save)
        val yes = waitFor {
            // Child fragment managers are searched too, so the Yes button is found whether its
            // dialog belongs to the activity or to one of its fragments.
            screen.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.filterIsInstance<DialogFragment>()
                .mapNotNull { it.dialog?.window?.decorView }.flatMap { views(it) }.filterIsInstance<Button>().firstOrNull { it.isShown && it.text == "Yes" }
        }!!
        yes.performClick()
        waitFor { screen.isFinishing.takeIf { it } }!!
        // Ids 1 to 3 are read in order, which matches the order of the expected list below.
        val pages = (1..3).map { (main.database.helper.getCollectible(it) as Book).let { book -> book.title to book.getPageCount() } }
        println("Pages: $pages")
        assertEquals(listOf("Dune" to 320, "Emma" to 320, "Ulysses" to 0), pages)
    }
}
