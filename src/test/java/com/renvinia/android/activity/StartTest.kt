package com.renvinia.android.activity

import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program from its launcher, as Android starts it: the start-up maintenance opens the main
 * screen, which lists the books added through the program's own code; a tap shows one's details.
 * README's start command runs this and it prints what the main screen and the details show.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun launcherOpensTheMainScreenWhichListsTheBooksAndShowsOnesDetails() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))

        fun shownNow() = views(main.window.decorView).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }
        // The list is read in the background, so it may come a moment after the screen.
        val shown = waitFor { shownNow().takeIf { texts -> texts.any { it.text.toString() == "Emma" } } } ?: shownNow()
        println("Main screen: " + shown.map { it.text })
        assertTrue(shown.map { it.text.toString() }.containsAll(listOf("Dune", "Frank Herbert", "Emma", "Jane Austen")))

        var row: View = shown.first { it.text.toString() == "Dune" }
        while (row.parent !is AbsListView) row = row.parent as View
        val list = row.parent as AbsListView
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.getItemIdAtPosition(position))

        val details = waitFor {
            detailPages(main.window.decorView).firstOrNull { it.isNotEmpty() }
        }!!
        println("Details: " + details.replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ").trim())
        assertTrue(details.contains("<h2>Dune</h2>") && details.contains("Frank Herbert"))
    }
}
