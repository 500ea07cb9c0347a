package com.renvinia.android.activity

import androidx.appcompat.app.AlertDialog
import android.os.Looper
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.renvinia.android.edit.EditTextField
import androidx.fragment.app.FragmentActivity
import com.renvinia.R
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Cloud sync from the drawer against the stand-in sync server: log in, sync, and what the cloud then holds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SyncTest {
    @After
    fun tearDown() = resetProcessSingletons()

    private val books = listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce")

    /** Drawer "Sync with Cloud", Sync Changes with no account: the login dialog, filled in and sent. */
    private fun openSyncAndLogIn(main: MainBooks, user: String): FragmentActivity {
        val sync = openFromDrawer(main, "Sync with Cloud")
        sync.findViewById<Button>(R.id.syncButton)!!.performClick()
        val login = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        val (name, password) = views(login.window!!.decorView).filterIsInstance<EditText>()
        name.setText(user)
        password.setText("secret")
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { login.takeIf { !it.isShowing } }!!
        return sync
    }

    /** The main screen with the three books, logged in to a new account as the user and synced: the server, the main screen and the sync screen. */
    private fun threeBooksSynced(user: String): Triple<CoreServer, MainBooks, FragmentActivity> {
        val server = CoreServer.start()
        val main = startMainWithBooks(books)
        val sync = openSyncAndLogIn(main, user)
        syncChanges(sync)
        val log = waitFor { syncLog(sync).takeIf { lines -> lines.count { it.startsWith("CLZ Cloud - Updated") } == 3 && !sync.findViewById<Button>(R.id.syncButton)!!.text.contains("Cancel") } }
        println("Sync log: $log")
        return Triple(server, main, sync)
    }

    @Test
    fun syncSendsTheBooksAndAnEmptyDatabaseGetsThemBack() {
        val (server, main, sync) = threeBooksSynced("first.device@example.org")
        assertTrue(server.log.contains("update user=first.device@example.org"))

        // With auto-sync on, a book removed on the main screen is removed from the cloud at once.
        sync.findViewById<CheckBox>(R.id.autoSyncCheckBox)!!.performClick()
        returnResult(main, sync)
        var asked = server.log.size
        openSelectionMenu(main, listOf("Ulysses")).removeOption.performClick()
        waitFor { server.log.drop(asked).takeIf { "delete user=first.device@example.org" in it } }!!
        waitFor { main.cloudV2SyncService!!.takeIf { !it.isRunning } }!!
        // So do a title changed on the edit screen and a front cover picked there, once saved.
        val edit = edit(main, listOf("Dune"))
        waitFor { views(edit.window.decorView).filterIsInstance<EditTextField>().firstOrNull { it.isShown && it.hint == "Title" } }!!.textInputEditText.setText("Dune (1965)")
        pickFrontCover(edit)
        shadowOf(edit).clickMenuItem(R.id.edit_menu_save)
        waitFor { edit.takeIf { it.isFinishing } }!!
        asked = server.log.size
        returnResult(main, edit)
        waitFor { server.log.drop(asked).takeIf { "update user=first.device@example.org" in it && "uploadcover user=first.device@example.org" in it } }!!

        // An empty database gets the cloud's books: Clear Database, then Update all from CLZ Cloud, which syncs at once.
        for (row in listOf("Clear Database", "Update all from CLZ Cloud")) {
            val maintenance = openFromDrawer(main, "Maintenance")
            tapRow(maintenance.window.decorView, row)
            waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }!!.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
            waitFor { shadowOf(maintenance).resultIntent }!!
            returnResult(main, maintenance)
        }
        val again = startedScreen(main)
        val added = waitFor { syncLog(again).filter { it.startsWith("Local DB - Added") }.takeIf { it.size == 2 } }
        println("Sync log after clearing: ${syncLog(again)}")
        // Dune's cloud cover waits in the queue while there is no internet; the sync screen pauses the
        // queue as it closes, and once the internet is back the main screen goes on with it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(again)
        val connectivity = main.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        returnResult(main, again)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        val dune = waitFor { main.database.helper.getCollectiblesWithCollectibleIds(main.database.helper.getCollectibleIdsForFilter(com.renvinia.android.database.DatabaseFilter.noFilter)).firstOrNull { it.title == "Dune (1965)" && it.frontCoverLargePath != null } }!!
        println("Dune's cover from the cloud: ${server.log.filter { it.startsWith("/cloudcovers/") }} -> ${dune.frontCoverLargePath}")
        assertTrue(java.io.File(dune.frontCoverLargePath!!).isFile)
        val shown = waitFor { shownTexts(main.window.decorView).filter { it in listOf("Dune (1965)", "Emma", "Ulysses") }.takeIf { it.isNotEmpty() } }
        println("Main screen: $shown")
        println("Server: ${server.log.filter { it.endsWith("first.device@example.org") }}")
        // In the order of their last change in the cloud.
        assertEquals(listOf("Local DB - Added: 'Jane Austen - Emma'", "Local DB - Added: 'Frank Herbert - Dune (1965)'"), added)
        assertEquals(listOf("Dune (1965)", "Emma"), shown)
    }

    /** The question that shows next (a dialog other than the one before), answered with the button of that text. */
    private fun answer(before: android.app.AlertDialog?, button: String): Pair<android.app.AlertDialog, List<String>> {
        val buttons = listOf(android.app.AlertDialog.BUTTON_POSITIVE, android.app.AlertDialog.BUTTON_NEUTRAL, android.app.AlertDialog.BUTTON_NEGATIVE)
        val question = waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { d -> d.isShowing && d !== before && buttons.any { d.getButton(it)?.text == button } } }!!
        val texts = shownTexts(question.window!!.decorView)
        println("Question: $texts")
        buttons.map { question.getButton(it) }.first { it?.text == button }.performClick()
        return question to texts
    }

    @Test
    fun clearCloudEmptiesItAndTheClearedCloudGetsTheDatabaseAgain() {
        val (server, _, sync) = threeBooksSynced("cleared.cloud@example.org")
        val button = sync.findViewById<Button>(R.id.syncButton)!!
        val clear = waitFor { sync.findViewById<Button>(R.id.clearCloudButton)!!.takeIf { it.isEnabled } }!!
        clear.performClick()
        val (sure, sureTexts) = answer(null, "Yes")
        answer(sure, "Upload this database")
        waitFor { syncLog(sync).takeIf { lines -> lines.count { it.startsWith("CLZ Cloud - Updated") } == 3 && !button.text.contains("Cancel") } }
        println("Sync log: ${syncLog(sync)}")
        val sent = server.log.filter { it.endsWith("cleared.cloud@example.org") }
        println("Server: $sent")
        assertTrue(sureTexts.any { it.contains("delete 3 CLZ Cloud entries") })
        assertEquals(listOf("update", "reset", "update"), sent.map { it.substringBefore(" ") }.filter { it == "update" || it == "reset" })
    }
}
