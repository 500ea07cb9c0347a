package com.renvinia.android.activity

import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.renvinia.R
import com.renvinia.android.edit.EditTextField
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Editing one book at a time, from the launcher: change and save, previous and next, unsaved changes, remove. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EditBookTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /** Taps the book in the list, then the edit button of its details: the edit screen, which steps through the list. */
    private fun editFromDetails(main: MainBooks, title: String): FragmentActivity {
        tapRow(main.window.decorView, title)
        waitFor { views(main.window.decorView).firstOrNull { it.id == R.id.editButton && it.isShown } }!!.performClick()
        return startedScreen(main)
    }

    private fun titleField(screen: FragmentActivity) =
        waitFor { views(screen.window.decorView).filterIsInstance<EditTextField>().firstOrNull { it.isShown && it.hint == "Title" } }!!

    private fun shownTitle(screen: FragmentActivity, title: String) =
        waitFor { titleField(screen).textInputEditText.text.toString().takeIf { it == title } }

    private fun dialogButton(screen: FragmentActivity, text: String) = waitFor {
        screen.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
            .flatMap { views(it) }.filterIsInstance<Button>().firstOrNull { it.isShown && it.text.toString() == text }
    }!!

    private fun titles(main: MainBooks) = (1..3).mapNotNull { main.database.helper.getCollectible(it)?.title }

    @Test
    fun changeStepSaveAskAndRemove() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce"))

        // From the details: the title changed is saved on the way to the next book in the list, and is there on the way back.
        var screen = editFromDetails(main, "Dune")
        assertEquals("Dune", shownTitle(screen, "Dune"))
        titleField(screen).textInputEditText.setText("Dune Messiah")
        shadowOf(screen).clickMenuItem(R.id.edit_menu_next)
        // The list is sorted by author: Frank Herbert, James Joyce, Jane Austen.
        println("Next: ${shownTitle(screen, "Ulysses")}")
        assertEquals("Ulysses", shownTitle(screen, "Ulysses"))
        shadowOf(screen).clickMenuItem(R.id.edit_menu_prev)
        println("Previous: ${shownTitle(screen, "Dune Messiah")}")
        assertEquals("Dune Messiah", shownTitle(screen, "Dune Messiah"))

        // A change left with the back button is asked about, and saved on "Save Changes".
        titleField(screen).textInputEditText.setText("Dune Messiah (1969)")
        screen.onBackPressedDispatcher.onBackPressed()
        dialogButton(screen, "Save Changes").performClick()
        waitFor { screen.isFinishing.takeIf { it } }!!
        println("Saved: ${titles(main)}")
        assertEquals(listOf("Dune Messiah (1969)", "Emma", "Ulysses"), titles(main))

        // Remove, after asking, takes the book out of the collection.
        screen = edit(main, listOf("Ulysses"))
        shadowOf(screen).clickMenuItem(R.id.edit_menu_delete)
        dialogButton(screen, "Remove").performClick()
        waitFor { screen.isFinishing.takeIf { it } }!!
        println("After remove: ${titles(main)}")
        assertEquals(listOf("Dune Messiah (1969)", "Emma"), titles(main))
        assertTrue(main.database.helper.getCollectible(3) == null)
    }
}
