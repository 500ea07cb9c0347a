/*
 * Runs the main screen on a wide landscape configuration and checks that the folder, list and
 * detail panes are all shown together. The folder screen is built from the intent the main screen
 * started, and its result is fed back with receiveResult as the platform would return it. Each
 * check waits on the panes' shown texts, because lists and details fill in after every action.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AbsListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.fragment.FolderActivity
import com.renvinia.resetProcessSingletons
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A large landscape screen: the folder pane, the list and the details side by side. */
@RunWith(RobolectricTestRunner::class)
class TabletLayoutTest {
    @After
    fun tearDown() = resetProcessSingletons()

    private val books = listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Children of Dune" to "Frank Herbert")
    private val titles = books.map { it.first }

    /**
     * Takes the last non-empty page, strips its tags and collapses whitespace so callers can test
     * plain text; the result is null while no page has loaded.
     */
    private fun details(pane: View): String? =
        detailPages(pane).lastOrNull { it.isNotEmpty() }
            ?.replace(Regex("<[^>]+>"), " ")?.replace(Regex("\\s+"), " ")?.trim()

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun foldersListAndDetailsShowSideBySide() {
        val main = startMainWithBooks(books)
        val folderPane = main.findViewById<View>(R.id.main_folder_container)!!
        val listPane = main.findViewById<View>(R.id.main_list_container)!!
        val detailPane = main.findViewById<View>(R.id.main_detail_container_tablet)!!
        // The tablet layout manager confirms that the landscape qualifier selected the wide
        // layout.
        assertTrue(main.layoutManager is MainLayoutActivity.TabletLayoutManager)

        // The top bar's folder button: folder by author.
        main.findViewById<View>(R.id.folderButton)!!.performClick()
        val intent = waitFor { shadowOf(main).nextStartedActivity }!!
        val screen = Robolectric.buildActivity(FolderActivity::class.java, intent).setup().get()
        tapRow(screen.window.decorView, "Author")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The second of idling lets the folder screen finish its pick before the OK result, with
        // an empty intent, reaches the main screen.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent())

        // Waits for three conditions together: all three titles are listed, the folder pane shows
        // the second author, and a details page exists.
        val all = waitFor { shownTexts(listPane).filter { it in titles }.takeIf { it.size == 3 && shownTexts(folderPane).contains("Jane Austen") && details(detailPane) != null } }
        println("Folders: ${shownTexts(folderPane)} | list: $all | details: ${details(detailPane)}")
        assertEquals(true, folderPane.isShown && listPane.isShown && detailPane.isShown && details(detailPane) != null)
        assertEquals(titles.sorted(), all?.sorted())

        // A tap on a book shows its details next to the list.
        tapRow(listPane, "Dune")
        // The plain-text details begin with the title, so "Dune " matches Dune's page and not that
        // of Children of Dune.
        val dune = waitFor { details(detailPane)?.takeIf { it.startsWith("Dune ") } }
        println("Dune tapped: details $dune, list and folders still shown: ${listPane.isShown && folderPane.isShown}")
        assertTrue(dune != null && listPane.isShown && folderPane.isShown)

        // A folder item narrows the list.
        tapRow(folderPane, "Jane Austen")
        // Picking that author's folder leaves only their single book.
        val narrowed = waitFor { shownTexts(listPane).filter { it in titles }.takeIf { it == listOf("Emma") } }
        println("Jane Austen picked: list $narrowed, details: ${details(detailPane)}")
        assertEquals(listOf("Emma"), narrowed)
    }
}
