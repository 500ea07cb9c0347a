/*
 * Clicks the main screen's top-bar buttons, plays out the screens they start, and checks the list
 * afterwards. useScreen is the shared path for both buttons. It takes the intent the main screen
 * started, checks which activity that intent names, and builds that activity. It then lets the
 * test act on the screen and passes the screen's result code and intent back to the main screen.
 * Each test compares the shown texts with the three titles, so it can check any order or subset of
 * the books.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.fragment.FolderActivity
import com.renvinia.android.main.SortOptionsActivity
import com.renvinia.resetProcessSingletons
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's top bar: its folder button browses the books by folder, its sort button re-sorts the list. */
@RunWith(RobolectricTestRunner::class)
class TopBarTest {
    @After
    fun tearDown() = resetProcessSingletons()

    private val books = listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Children of Dune" to "Frank Herbert")
    private val titles = books.map { it.first }

    /** Opens the screen that the main screen started, lets the user act on it, and hands its result back as Android does. */
    private fun <T : Activity> useScreen(main: MainBooks, screenClass: Class<T>, act: (T) -> Unit) {
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next started screen.
        val intent = waitFor { shadowOf(main).nextStartedActivity }!!
        assertEquals(screenClass.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(screenClass, intent).setup().get()
        act(screen)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a second of idling the screen must be finishing; otherwise there would be no
        // result to hand back.
        assertEquals(true, screen.isFinishing)
        // When the screen set no result intent, an empty Intent is passed in its place.
        shadowOf(main).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent ?: Intent())
        // Idling runs the main screen's handling of the result before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Keeps only the book titles, in the order they are shown.
     */
    private fun listedTitles(main: MainBooks) = shownTexts(main.window.decorView).filter { it in titles }

    @Test
    fun folderButtonPicksAuthorAndATapOnOneListsOnlyTheirBooks() {
        val main = startMainWithBooks(books)
        main.findViewById<View>(R.id.folderButton)!!.performClick()
        useScreen(main, FolderActivity::class.java) { tapRow(it.window.decorView, "Author") }

        // The folder pane: each author with the number of their books.
        val pane = waitFor { shownTexts(main.window.decorView).takeIf { it.containsAll(listOf("Frank Herbert", "2", "Jane Austen", "1")) } }
        println("Folder pane: $pane")
        // No title in the pane means the folder list is showing rather than the books.
        assertEquals(true, pane != null && titles.none { it in pane })

        tapRow(main.window.decorView, "Jane Austen")
        val listed = waitFor { listedTitles(main).takeIf { it == listOf("Emma") } }
        val topBar = main.mainListTopBar.findViewById<TextView>(android.R.id.text1)!!.text
        println("Jane Austen's books: $listed, top bar: $topBar")
        assertEquals(listOf("Emma"), listed)

        // Back leaves the author's books, and the All row then lists every book again.
        main.findViewById<View>(R.id.backButton)!!.performClick()
        tapRow(main.window.decorView, "All")
        val all = waitFor { listedTitles(main).takeIf { it.size == 3 } }
        println("All: $all")
        // Both sides are sorted because this test does not check the order.
        assertEquals(titles.sorted(), all?.sorted())
    }

    @Test
    fun backingOutOfTheFolderPickerAfterARestartKeepsTheFolders() {
        val main = startMainWithBooks(books)
        main.findViewById<View>(R.id.folderButton)!!.performClick()
        useScreen(main, FolderActivity::class.java) { tapRow(it.window.decorView, "Author") }
        // A new process: the folders stay in the settings, the picker's last pick is gone.
        FolderActivity::class.java.getDeclaredField("pickedFolderSet").apply { isAccessible = true }.set(null, null)
        // A fresh main screen built from the same intent.
        val restarted = Robolectric.buildActivity(MainBooks::class.java, main.intent).setup().get()
        restarted.findViewById<View>(R.id.folderButton)!!.performClick()
        useScreen(restarted, FolderActivity::class.java) { it.onBackPressedDispatcher.onBackPressed() }
        val shown = waitFor { shownTexts(restarted.window.decorView).takeIf { "Jane Austen" in it } }
        println("After Back on the picker: ${shownTexts(restarted.window.decorView)}")
        // Folders, not titles, must still show after Back on the picker.
        assertEquals(true, shown != null && titles.none { it in shown })
    }

    @Test
    fun sortButtonSortsTheListByTitleDescending() {
        val main = startMainWithBooks(books)
        println("Before: ${listedTitles(main)}")
        main.findViewById<View>(R.id.sortButton)!!.performClick()
        useScreen(main, SortOptionsActivity::class.java) { screen ->
            // A tap on an option shows its two direction buttons; the right one sorts descending.
            waitFor { views(screen.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == "Title" } }!!.performClick()
            // Each attempt first idles the looper for 20 ms, so posted work that shows the buttons
            // can run between checks.
            waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); views(screen.window.decorView).firstOrNull { it.id == R.id.rightButton && it.isShown } }!!.performClick()
        }
        // Descending by title gives Emma, Dune, Children of Dune, the reverse of alphabetical
        // order.
        val sorted = waitFor { listedTitles(main).takeIf { it == listOf("Emma", "Dune", "Children of Dune") } }
        println("After Title, descending: ${listedTitles(main)}")
        assertEquals(listOf("Emma", "Dune", "Children of Dune"), sorted)
    }
}
