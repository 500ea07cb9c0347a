package com.renvinia.android.activity

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.AbsListView
import androidx.test.core.app.ApplicationProvider
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.entity.Book
import com.renvinia.android.service.CloudV2SyncServiceBooks
import androidx.recyclerview.widget.RecyclerView
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.renvinia.android.main.SelectionMenuDialogFragment
import com.google.mlkit.common.internal.MlKitInitProvider
import com.renvinia.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A view and all the views below it. */
fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** The pages that the web views below root were given last: the details' HTML. */
fun detailPages(root: View): List<String> =
    views(root).filterIsInstance<android.webkit.WebView>().mapNotNull { shadowOf(it).lastLoadDataWithBaseURL?.data }

/** The texts that a window shows. */
fun shownTexts(root: View): List<String> =
    views(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotBlank() }.map { it.text.toString() }

/** Runs the main looper while the background work posts to it, until done gives a result. */
fun <T> waitFor(done: () -> T?): T? {
    for (i in 0 until 800) {
        shadowOf(Looper.getMainLooper()).idle()
        done()?.let { return it }
        Thread.sleep(25)
    }
    return null
}

/** Adds the books (title to author) through the program's database, new and not yet synced as the add service leaves them, then starts it from the launcher: the main screen. */
fun startMainWithBooks(books: List<Pair<String, String>>): MainBooks {
    // Android creates the manifest's content providers as the process starts; Robolectric leaves them out.
    Robolectric.setupContentProvider(MlKitInitProvider::class.java, "com.renvinia.javamobile.android.books.mlkitinitprovider")
    val app = ApplicationProvider.getApplicationContext<CLZApplicationBooks>()
    val database = app.database
    for ((title, author) in books) {
        val book = database.insertNewCollectible() as Book
        book.setDefaultValues()
        book.applyFieldDefaults()
        book.subCollection = database.helper.getSubCollectionForHashSynchronous(app.prefs.currentCollectionHash)
        book.setTitle(title)
        book.setAuthors(listOf(author))
        book.syncDuplicateFields()
        book.setDirty(true)
        database.saveCollectibleChanges(book)
    }
    // The main screen binds the sync service, for auto-sync.
    bindServicesAsAndroid(CloudV2SyncServiceBooks::class.java)
    val launcher = Robolectric.buildActivity(PreMaintenanceActivityBooks::class.java).setup().get()
    val mainIntent: Intent = waitFor { shadowOf(launcher).nextStartedActivity }!!
    val main = Robolectric.buildActivity(MainBooks::class.java, mainIntent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return main
}

/** The row of a list (a RecyclerView's or a ListView's) that shows the text, tapped. */
fun tapRow(root: View, text: String) {
    var row: View = waitFor { views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text } }!!
    while (row.parent !is RecyclerView && row.parent !is AbsListView) row = row.parent as View
    val list = row.parent
    if (list is AbsListView) list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row))) else row.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Android hands a bound service's connection the service itself; Robolectric does so once told. */
fun bindServicesAsAndroid(vararg serviceClasses: Class<out android.app.Service>) {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    for (serviceClass in serviceClasses) {
        val serviceIntent = Intent(app, serviceClass)
        val binder = Robolectric.buildService(serviceClass, serviceIntent).create().get().onBind(serviceIntent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, android.content.ComponentName(app, serviceClass), binder)
    }
}

/** Selects the books on the main screen and opens the selection menu. */
fun openSelectionMenu(main: MainBooks, titles: List<String>): SelectionMenuDialogFragment {
    // A selection left from before is closed first, with the action bar's close button.
    views(main.window.decorView).firstOrNull { it.id == androidx.appcompat.R.id.action_mode_close_button && it.isShown }?.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    var row: View = waitFor { views(main.window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == titles.first() } }!!
    while (row.parent !is AbsListView) row = row.parent as View
    row.performLongClick()
    shadowOf(Looper.getMainLooper()).idle()
    for (title in titles.drop(1)) tapRow(main.window.decorView, title)
    main.findViewById<Button>(R.id.selectionMenuButton)!!.performClick()
    return waitFor {
        (main.supportFragmentManager.findFragmentByTag("FRAGMENT_TAG_SELECTION_MENU_DIALOG_FRAGMENT") as? SelectionMenuDialogFragment)?.takeIf { it.dialog?.isShowing == true }
    }!!
}

/** Selects the books on the main screen and picks Edit in the selection menu: the edit screen. */
fun edit(main: MainBooks, titles: List<String>): FragmentActivity {
    openSelectionMenu(main, titles).editOption.performClick()
    return startedScreen(main)
}

/** The edit screen's Covers tab, opened: its front cover view. */
fun frontCoverView(edit: FragmentActivity): com.renvinia.android.edit.EditCoverView {
    val tabs = views(edit.window.decorView).filterIsInstance<com.google.android.material.tabs.TabLayout>().first { it.isShown }
    (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Covers" }.view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return views(edit.window.decorView).filterIsInstance<com.renvinia.android.edit.EditCoverView>().first { it.isShown }
}

/** On the edit screen's Covers tab, a front cover picked from the gallery: a blue picture. */
fun pickFrontCover(edit: FragmentActivity) {
    views(frontCoverView(edit)).filterIsInstance<androidx.appcompat.widget.AppCompatImageButton>().first().performClick()
    val picker = shadowOf(edit).nextStartedActivityForResult
    val picture = java.io.File.createTempFile("cover", ".png")
    picture.outputStream().use { android.graphics.Bitmap.createBitmap(120, 180, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLUE) }.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    shadowOf(edit).receiveResult(picker.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(picture)))
}

/** The screen that the activity started last, built and shown as Android would. */
fun startedScreen(from: android.app.Activity): FragmentActivity {
    val intent = waitFor { shadowOf(from).nextStartedActivity }!!
    @Suppress("UNCHECKED_CAST")
    val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    return screen
}

/** The row of the list dragged by its handle down by one and a half rows, and let go. */
fun dragRowDown(list: RecyclerView, row: View) {
    val handle = row.findViewById<View>(R.id.dragIndicatorImageView)!!
    val x = row.left + handle.left + handle.width / 2f
    val y = row.top + handle.top + handle.height / 2f
    val downTime = android.os.SystemClock.uptimeMillis()
    for ((action, rows) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_MOVE to 1.5f, MotionEvent.ACTION_UP to 1.5f)) {
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, x, y + rows * row.height, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Back from the screen (unless it closed itself): its result goes to the main screen that opened it. */
fun returnResult(main: MainBooks, screen: android.app.Activity) {
    if (!screen.isFinishing) screen.finish()
    shadowOf(main).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The sync screen's log lines. */
fun syncLog(sync: FragmentActivity) = shownTexts(sync.findViewById(R.id.logRecyclerView)!!)

/** Sync Changes on the sync screen, once it has the sync state and says so. */
fun syncChanges(sync: FragmentActivity) {
    waitFor { sync.findViewById<Button>(R.id.syncButton)!!.takeIf { it.isEnabled && "Tap “Sync Changes” to start processing the changes" in syncLog(sync) } }!!.performClick()
}

/** Taps the main screen's drawer row of that title: the screen it opens. */
fun openFromDrawer(main: MainBooks, title: String): FragmentActivity {
    views(main.window.decorView).filterIsInstance<com.renvinia.android.main.DrawerMenuView>()
        .first { it.findViewById<TextView>(R.id.titleTextView)!!.text.toString() == title }.performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return startedScreen(main)
}

/** Scrolls the settings screen's list down to the row of that title, as a user would, and taps it. */
fun tapSetting(settings: android.app.Activity, title: String) {
    val list = settings.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view)!!
    list.scrollToPosition(0)
    shadowOf(Looper.getMainLooper()).idle()
    for (i in 0 until 40) {
        if (views(list).any { it is TextView && it.isShown && it.text.toString() == title }) break
        list.scrollBy(0, 400)
        shadowOf(Looper.getMainLooper()).idle()
    }
    tapRow(list, title)
}
