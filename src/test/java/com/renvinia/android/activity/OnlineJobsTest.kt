/*
 * Exercises the selection menu's online jobs against a CoreServer that each test starts. Each test
 * adds a book by ISBN from the main screen, changes it in the database, selects rows and picks a
 * menu option. rowOf and selectAndOpenMenu find rows by their shown title and enter selection
 * mode. dialogTexts waits for the dialog fragment whose shown texts contain a given title. The
 * checks read the server's request log, the intents the main screen starts, and the book as stored
 * afterwards.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvinia.R
import com.renvinia.android.entity.Book
import com.renvinia.android.util.setEbayRegion
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The online jobs on books already in the collection, from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class OnlineJobsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /**
     * Climbs from the title's TextView to the direct child of the AbsListView, which is the row
     * view that the long press goes to.
     */
    private fun rowOf(main: MainBooks, title: String): View {
        var row: View = waitFor { views(main.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == title } }!!
        while (row.parent !is AbsListView) row = row.parent as View
        return row
    }

    /** Long-presses the first book (unless still selected), taps the others, opens the selection menu. */
    private fun selectAndOpenMenu(main: MainBooks, titles: List<String>): SelectionMenuDialogFragment {
        // The long press happens only while the selection bar is hidden; otherwise selection mode
        // is already on and the first book counts as still selected.
        if (!main.findViewById<View>(R.id.selectionBottomBar)!!.isShown) rowOf(main, titles.first()).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Every title after the first is added to the selection by a tap.
        for (title in titles.drop(1)) tapRow(main.window.decorView, title)
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<Button>(R.id.selectionMenuButton)!!.performClick()
        return waitFor {
            (main.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_SELECTION_MENU_DIALOG_FRAGMENT") as? SelectionMenuDialogFragment)
                ?.takeIf { it.dialog?.isShowing == true }
        }!!
    }

    /**
     * Gives the shown texts of the first showing dialog fragment that contains the title, with the
     * title first and the report at index 1 in the update test; null once waitFor gives up.
     */
    private fun dialogTexts(main: MainBooks, title: String) = waitFor {
        main.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
            .map { shownTexts(it) }.firstOrNull { title in it }
    }

    @Test
    fun updateFromCoreRestoresTheServersDataAndReportsTheBookWithoutAnId() {
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        // The id of the stored book is returned, and the book is read back through the database
        // helper below.
        val id = addIsbnFromMain(main, "9798000001028")
        // The copy here has lost its page count; the stand-in still holds it.
        val book = main.database.helper.getCollectible(id) as Book
        // With the local page count set to 0, the update must bring back 244 from the server.
        book.setNrOfPages(0)
        main.database.saveCollectibleChanges(book)

        selectAndOpenMenu(main, listOf("Rivers of Copper", "Dune")).updateFromCoreOption.performClick()
        val report = dialogTexts(main, "Update from Core")
        println("Report: $report; server saw: ${server.log.filter { it.startsWith("batchdetail") }}")
        // Of the two selected books, the one added by ISBN is updated; Dune was created locally,
        // so it counts as not linked.
        assertEquals("1 updated\n0 unchanged\n1 not linked to Core", report!![1])
        assertEquals(244, (main.database.helper.getCollectible(id) as Book).getPageCount())
    }

    @Test
    fun submitToCoreSendsTheBookAndOpensItsPage() {
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        val id = addIsbnFromMain(main, "9798000001042")
        // The user has counted the pages again.
        val book = main.database.helper.getCollectible(id) as Book
        book.setNrOfPages(406)
        main.database.saveCollectibleChanges(book)

        // Its own front cover: picked from the gallery on the edit screen's Covers tab, then saved.
        selectAndOpenMenu(main, listOf("The Salt Cartographer")).editOption.performClick()
        val edit = startedScreen(main)
        pickFrontCover(edit)
        // Saving from the menu finishes the edit screen; waiting for that stores the picked cover
        // before the submission below.
        shadowOf(edit).clickMenuItem(R.id.edit_menu_save)
        waitFor { edit.isFinishing.takeIf { it } }!!
        println("Custom front cover saved: ${(main.database.helper.getCollectible(id) as Book).hasCustomCover()}")

        selectAndOpenMenu(main, listOf("The Salt Cartographer")).submitToCoreOption.performClick()
        // Submission ends with a VIEW intent for the book's page, and any other started intent is
        // skipped.
        val page = waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }!!
        println("Server saw: ${server.log.filter { it.startsWith("submit") || it.startsWith("upload") }}; opened ${page.data}")
        // The log must show id 1004 with the 406 pages set above, and a front cover upload for
        // that same id.
        assertTrue(server.log.contains("submit id=1004 title=The Salt Cartographer pages=406"))
        assertEquals(server.baseUrl() + "/books/1004", page.dataString)
        assertTrue(server.log.any { it.startsWith("upload id=1004 front ") })
    }

    @Test
    fun ebayOpensTheListingSearchOfTheRegionAndUpdateValuesMeetsTheGate() {
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        addIsbnFromMain(main, "9798000001028")
        // With this region, the search URL asserted below uses that region's domain, with filters
        // for sold and completed listings.
        main.prefs.setEbayRegion(com.renvinia.android.preferences.EbayRegion.UNITED_KINGDOM)
        val menu = selectAndOpenMenu(main, listOf("Rivers of Copper"))
        menu.ebayOption.performClick()
        val listing = waitFor { shadowOf(main).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }!!
        println("Server saw: ${server.log.filter { it.startsWith("ebay") }}; opened ${listing.dataString}")
        assertEquals("https://www.ebay.co.uk/sch/i.html?_nkw=9798000001028&LH_Sold=1&LH_Complete=1", listing.dataString)

        // Updating values needs a subscription, which the stand-in licence does not have.
        val valuesMenu = selectAndOpenMenu(main, listOf("Rivers of Copper"))
        // The label is a TextView inside a SelectionMenuOption, and the click must reach that
        // ancestor, so the loop walks up the parents.
        var option: View = views(valuesMenu.dialog!!.window!!.decorView).first { it is TextView && it.text == "Update Values" }
        while (option !is com.renvinia.android.main.SelectionMenuOption) option = option.parent as View
        option.performClick()
        // Waits for the subscription dialog, which shows in place of a values update.
        val gate = dialogTexts(main, "Subscription required")
        println("Update Values: $gate")
        assertTrue(gate!!.contains("To use this online service you need an active subscription."))
    }
}
