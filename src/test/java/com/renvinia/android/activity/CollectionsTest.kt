/*
 * Checks collections from the main screen, with three books in the starting collection. Manage
 * Collections is opened from the drawer and built by hand from the captured intent. Its result is
 * handed back to the main screen with receiveResult before the main screen is used again. The
 * tests cover adding a collection, moving a book there from selection mode, switching collections,
 * the status filter, the tab bar sliding away on scroll, a remove-and-move onto the same
 * collection, and a reordered collection list that is written on pause.
 */
package com.renvinia.android.activity

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.android.managecollections.ManageCollectionsActivity
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.renvinia.R
import com.renvinia.android.main.CollectionStatusFilterDialogFragment
import com.renvinia.android.main.CollectionsMenuDialogFragment
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.main.MoveToAnotherCollectionFragment
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Collections on the main screen: a new one added through Manage Collections, a book moved there from selection mode, switched to from the collections menu; the collection status filter; the tab bar slides away as the list scrolls. */
@RunWith(RobolectricTestRunner::class)
class CollectionsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /**
     * These three titles are the only books, and each test pairs them with authors in this order.
     */
    private val titles = listOf("Dune", "Emma", "Ulysses")

    /**
     * Only texts equal to a title are kept, then sorted, so author names and other labels drop out
     * and the list order does not matter.
     */
    private fun listed(main: MainBooks) = shownTexts(main.window.decorView).filter { it in titles }.sorted()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** New Collection on Manage Collections, the name, OK. */
    private fun addCollection(manage: androidx.fragment.app.FragmentActivity, name: String) {
        manage.findViewById<TextView>(R.id.newCollectionButton)!!.performClick()
        idle()
        // The add dialog is found by its fragment tag; its dialog is an AlertDialog, so the
        // positive button can be fetched directly.
        val dialog = manage.supportFragmentManager.findFragmentByTag(ManageCollectionsActivity.FRAGMENT_TAG_ADD_COLLECTION).let { (it as DialogFragment).dialog as AlertDialog }
        dialog.findViewById<EditText>(R.id.editText)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun addAndSwitchCollectionAndFilterByStatus() {
        // zip pairs each title with the author at the same position, giving three books.
        val main = startMainWithBooks(titles.zip(listOf("Frank Herbert", "Jane Austen", "James Joyce")))

        // Drawer -> Manage Collections: add "Wish Books".
        views(main.window.decorView).filterIsInstance<DrawerMenuView>()
            .first { it.findViewById<TextView>(com.renvinia.javamobile.android.books.R.id.titleTextView)!!.text == "Manage Collections" }.performClick()
        val manageIntent = waitFor { shadowOf(main).nextStartedActivity }!!
        @Suppress("UNCHECKED_CAST")
        val manageController = Robolectric.buildActivity(Class.forName(manageIntent.component!!.className) as Class<Activity>, manageIntent).setup()
        val manage = manageController.get()
        addCollection(manage as androidx.fragment.app.FragmentActivity, "Wish Books")
        println("Manage Collections: " + shownTexts(manage.window.decorView))
        // The screen is paused and stopped before its result goes back, as when the user leaves
        // it.
        manageController.pause().stop()
        shadowOf(main).receiveResult(manageIntent, shadowOf(manage).resultCode, shadowOf(manage).resultIntent)
        idle()

        // Selection mode moves Emma to the new collection.
        var row: android.view.View = views(main.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == "Emma" }
        // The climb stops at the list view's direct child, the row that takes the long click.
        while (row.parent !is android.widget.AbsListView) row = row.parent as android.view.View
        // A long press starts selection mode with Emma selected, which the selection menu then
        // acts on.
        row.performLongClick()
        idle()
        main.findViewById<android.view.View>(R.id.selectionMenuButton)!!.performClick()
        waitFor { main.supportFragmentManager.fragments.filterIsInstance<SelectionMenuDialogFragment>().firstOrNull { it.dialog?.isShowing == true } }!!
            .moveToCollectionOption.performClick()
        val move = waitFor { main.supportFragmentManager.fragments.filterIsInstance<MoveToAnotherCollectionFragment>().firstOrNull { it.dialog?.isShowing == true } }!!
        (views(move.dialog!!.window!!.decorView).filterIsInstance<TextView>().first { it.id == R.id.textView && it.text == "Wish Books" }.parent as android.view.View).performClick()
        // Two of the three books remain once Emma has moved out of the current collection.
        val left = waitFor { listed(main).takeIf { it.size == 2 } }!!
        println("After moving Emma: $left")

        // The collections menu switches to the new collection and back.
        fun pickCollection(name: String) {
            main.findViewById<android.view.View>(R.id.main_collections_menu_button)!!.performClick()
            val menu = waitFor {
                main.supportFragmentManager.fragments.filterIsInstance<CollectionsMenuDialogFragment>().firstOrNull { it.dialog?.isShowing == true }
            }!!
            val rows = views(menu.dialog!!.window!!.decorView).filterIsInstance<TextView>().filter { it.id == R.id.titleTextView }
            println("Collections menu: " + rows.map { it.text })
            (rows.first { it.text == name }.parent as android.view.View).performClick()
            idle()
        }
        // The starting collection's name is read from the database by its hash, so the test can
        // switch back to it by name.
        val startCollection = main.database.helper.getSubCollectionForHashSynchronous(main.prefs.currentCollectionHash)!!.displayName
        pickCollection("Wish Books")
        // Wish Books holds only Emma.
        val inNew = waitFor { listed(main).takeIf { it.size == 1 } }!!
        println("In Wish Books: $inNew")
        assertEquals(listOf("Emma"), inNew)
        pickCollection(startCollection)
        // Back in the starting collection, the two books that stayed are listed.
        assertEquals(listOf("Dune", "Ulysses"), waitFor { listed(main).takeIf { it.size == 2 } })

        // The collection status filter: no book is on the wish list; the "all" row shows every book again.
        fun filter(row: String, expected: List<String>): List<String>? {
            main.findViewById<android.view.View>(R.id.main_collection_status_filter_button)!!.performClick()
            val popup = waitFor {
                main.supportFragmentManager.findFragmentByTag(CollectionStatusFilterDialogFragment.FRAGMENT_TAG)?.takeIf { (it as CollectionStatusFilterDialogFragment).dialog?.isShowing == true }
            } as CollectionStatusFilterDialogFragment
            // The filter's rows are matched by the label in their text1 view.
            val option = views(popup.dialog!!.window!!.decorView).filterIsInstance<CollectionStatusFilterDialogFragment.MenuOption>()
                .first { it.findViewById<TextView>(android.R.id.text1)!!.text == row }
            option.performClick()
            return waitFor { listed(main).takeIf { it == expected } }
        }
        // No book has the wish-list status, so an empty list is expected.
        val onWishList = filter("On Wish List", emptyList())
        // The row for every status brings back both books of the current collection.
        val all = filter("All Comics", listOf("Dune", "Ulysses"))
        println("Filter On Wish List: $onWishList; all statuses: $all")
        assertEquals(emptyList<String>(), onWishList)
        assertEquals(listOf("Dune", "Ulysses"), all)

        // Dragging the list up slides the tab bar under it away.
        val tabBar = main.findViewById<android.view.View>(R.id.main_collections_tab_bar)!!
        val list = views(main.window.decorView).filterIsInstance<android.widget.AbsListView>().first { it.isShown }
        // The drag starts at the middle of the last visible row, so the list has room to scroll up
        // under it.
        val x = list.width / 2f
        val lastRow = list.getChildAt(list.childCount - 1)
        val y = (lastRow.top + lastRow.bottom) / 2f
        var time = android.os.SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // Six moves of 12 pixels each carry the finger up 72 pixels, with each event one
        // millisecond after the last.
        for (dy in 1..6) list.dispatchTouchEvent(MotionEvent.obtain(time, ++time, MotionEvent.ACTION_MOVE, x, y - dy * 12f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, ++time, MotionEvent.ACTION_UP, x, y - 72f, 0))
        idle()
        println("Tab bar after dragging the list up: translationY=${tabBar.translationY} of height ${tabBar.height}")
        // A positive translationY means the tab bar has moved down, out of view.
        assertTrue(tabBar.translationY > 0f)
    }

    /** Removing a collection and moving its books: a tap on the collection being removed moves nothing and keeps it. */
    @Test
    fun movingTheRemovedCollectionsBooksIntoItselfKeepsThem() {
        val main = startMainWithBooks(titles.zip(listOf("Frank Herbert", "Jane Austen", "James Joyce")))
        // The starting collection is the one that is removed and then picked as its own move
        // target.
        val books = main.database.helper.getSubCollectionForHashSynchronous(main.prefs.currentCollectionHash)!!
        views(main.window.decorView).filterIsInstance<DrawerMenuView>()
            .first { it.findViewById<TextView>(com.renvinia.javamobile.android.books.R.id.titleTextView)!!.text == "Manage Collections" }.performClick()
        val manageIntent = waitFor { shadowOf(main).nextStartedActivity }!!
        @Suppress("UNCHECKED_CAST")
        val manage = Robolectric.buildActivity(Class.forName(manageIntent.component!!.className) as Class<Activity>, manageIntent).setup().get() as androidx.fragment.app.FragmentActivity
        addCollection(manage, "Wish Books")

        // Yields the dialog's decor view only while it is showing, and null otherwise, so it can
        // be polled.
        fun shownRoot(fragment: androidx.fragment.app.Fragment) = (fragment as DialogFragment).dialog?.takeIf { it.isShowing }?.window?.decorView
        // Waits for the text1 view with this name, then climbs to the RecyclerView's direct child,
        // the row that takes the tap.
        fun rowOf(root: android.view.View, name: String): android.view.View {
            var row: android.view.View = waitFor { views(root).filterIsInstance<TextView>().firstOrNull { it.id == android.R.id.text1 && it.isShown && it.text == name } }!!
            while (row.parent !is androidx.recyclerview.widget.RecyclerView) row = row.parent as android.view.View
            return row
        }
        // The row's button2 starts removing that collection.
        rowOf(manage.window.decorView, books.displayName!!).findViewById<android.view.View>(android.R.id.button2)!!.performClick()
        val remove = waitFor { manage.supportFragmentManager.findFragmentByTag(ManageCollectionsActivity.FRAGMENT_TAG_REMOVE_COLLECTION)?.let { shownRoot(it) } }!!
        // In the remove dialog, button2 leads on to the move list, which is a child fragment of
        // the remove dialog.
        remove.findViewById<android.view.View>(android.R.id.button2)!!.performClick()
        val move = waitFor { manage.supportFragmentManager.findFragmentByTag(ManageCollectionsActivity.FRAGMENT_TAG_REMOVE_COLLECTION)!!.childFragmentManager.findFragmentByTag("FRAGMENT_TAG_MOVE_COLLECTION")?.let { shownRoot(it) } }!!
        // The tap picks the collection that is being removed as the destination of its own books.
        rowOf(move, books.displayName!!).performClick()
        idle()
        val kept = main.database.helper.getSubCollectionForHashSynchronous(books.hash)
        // Counting with every status, an empty string and the collection's hash covers all of that
        // collection's books, which should still be the three it began with.
        val count = main.database.helper.countCollectibles(DatabaseFilter(CollectionStatus.allStatuses(), "", books.hash, null))
        println("After tapping '${books.displayName}' in its own move list: kept=${kept?.displayName}, books=$count")
        assertEquals(books.displayName, kept?.displayName)
        assertEquals(3, count)
    }
    @Test
    fun reorderedCollectionsAreSavedAndReported() {
        val main = startMainWithBooks(titles.zip(listOf("Frank Herbert", "Jane Austen", "James Joyce")))
        // The first visit only adds Wish Books; its result is returned before the screen is opened
        // again.
        val adding = openFromDrawer(main, "Manage Collections")
        addCollection(adding, "Wish Books")
        returnResult(main, adding)
        // Opened again: the first collection dragged by its handle below Wish Books, then Up.
        val manage = openFromDrawer(main, "Manage Collections") as ManageCollectionsActivity
        val list = manage.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The order before the drag is read from the screen's own list.
        val before = manage.getSubCollectionList().map { it.displayName }
        // With two collections, dragging the first row below the second reverses the order, which
        // is what is checked against before.reversed().
        dragRowDown(list, list.getChildAt(0))
        shadowOf(manage).clickMenuItem(android.R.id.home)
        // What the screen hands back is what it holds as it finishes; the order is written as it pauses.
        val didChange = ManageCollectionsActivity.Contract().parseResult(shadowOf(manage).resultCode, shadowOf(manage).resultIntent)
        // The pause is what saves the new order, so the list is read again after it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(manage)
        val after = manage.getSubCollectionList().map { it.displayName }
        println("Collections before: $before, after: $after, handed back: $didChange")
        assertEquals(before.reversed(), after)
        // The handed-back result must report that something changed.
        assertEquals(true, didChange)
    }
}
