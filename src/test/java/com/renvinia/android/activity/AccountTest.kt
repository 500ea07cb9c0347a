package com.renvinia.android.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import com.renvinia.R
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The account: log in from the drawer header and sync, then delete the account in Settings; the header after each; the next sync asks about the other account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountTest {
    @After
    fun tearDown() = resetProcessSingletons()

    private fun header(main: MainBooks): List<String> {
        main.mDrawerLayout.drawerLayout.openDrawer(GravityCompat.START, false)
        return waitFor { shownTexts(main.findViewById<View>(R.id.main_drawer_header)!!).takeIf { it.size >= 3 } }!!
    }

    /** The settings' message box of that title, shown. */
    private fun alert(title: String) =
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && title in shownTexts(it.window!!.decorView) } }!!

    @Test
    fun logInFromTheDrawerHeaderThenDeleteTheAccountInSettings() {
        val server = CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert"))
        println("Drawer header: ${header(main)}")

        // The header's account row opens the sync screen, whose Sync asks to log in.
        main.findViewById<View>(R.id.accountLinearLayout)!!.performClick()
        val sync = startedScreen(main)
        sync.findViewById<Button>(R.id.syncButton)!!.performClick()
        val login = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        val (name, password) = views(login.window!!.decorView).filterIsInstance<EditText>()
        // A mistake: no user name.
        password.setText("secret")
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        println("Login dialog without a user name: ${shownTexts(login.window!!.decorView)}")
        assertTrue("Enter your username and password." in shownTexts(login.window!!.decorView))
        name.setText("reader@example.org")
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { login.takeIf { !it.isShowing } }!!
        syncChanges(sync)
        waitFor { server.log.takeIf { "update user=reader@example.org" in it } }!!
        returnResult(main, sync)
        val loggedIn = waitFor { header(main).takeIf { "reader@example.org" in it } }
        println("Drawer header after logging in: $loggedIn")

        // Settings, Delete account: asked whether it may, confirmed, sent.
        val settings = openFromDrawer(main, "Settings")
        tapSetting(settings, "Delete account")
        val confirm = alert("Delete CLZ Account")
        println("Asked: ${shownTexts(confirm.window!!.decorView)}")
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        val done = alert("Deletion requested")
        println("Answer: ${shownTexts(done.window!!.decorView)}")
        println("Server log, last: ${server.log.takeLast(3)}")
        assertEquals(listOf("can_delete_account user=reader@example.org", "delete_account user=reader@example.org"), server.log.filter { "delete_account" in it })
        done.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        returnResult(main, settings)
        println("Drawer header after deleting the account: ${header(main)}")

        // The name's cloud is a new account now: syncing asks about the other account, and Yes uploads the database to it.
        openFromDrawer(main, "Sync with Cloud")
        val other = alert("This database was synced with a different CLZ Account. Would you like to upload this database?")
        val asked = server.log.size
        other.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { server.log.drop(asked).takeIf { "update user=reader@example.org" in it } }!!
        println("Server log after Yes: ${server.log.takeLast(3)}")
    }
}
