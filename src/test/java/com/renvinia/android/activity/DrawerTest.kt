/*
 * Taps each row of the main screen's drawer in turn and checks where it leads. The Help row must
 * start a view intent. Every other row must start an activity that, once built from that intent,
 * shows some text. The two services are made bindable before any row is tapped, and the Update
 * Values row needs two dialog answers before it starts anything.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.renvinia.android.add.AddSearchResultsServiceBooks
import com.renvinia.android.main.DrawerMenuView
import com.renvinia.android.service.CloudV2SyncServiceBooks
import com.renvinia.javamobile.android.books.R
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Every row of the main screen's drawer opens its screen, and that screen shows its content. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @After
    fun tearDown() = resetProcessSingletons()

    private fun drawerRows(main: MainBooks) = views(main.window.decorView).filterIsInstance<DrawerMenuView>()
    private fun DrawerMenuView.title() = findViewById<TextView>(R.id.titleTextView)!!.text.toString()

    @Test
    fun everyDrawerRowOpensItsScreen() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen", "Ulysses" to "James Joyce"))
        bindServicesAsAndroid(AddSearchResultsServiceBooks::class.java, CloudV2SyncServiceBooks::class.java)

        val titles = drawerRows(main).map { it.title() }
        println("Drawer: $titles")
        // Fixes the drawer at 14 rows, so adding or removing a row fails here before any row is
        // tapped.
        assertEquals(14, titles.size)
        for (title in titles) {
            // The row is looked up again by its title on each pass, rather than taken from the
            // list read above.
            drawerRows(main).first { it.title() == title }.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // "Update Values" asks first, then meets the subscription gate, which offers the purchase screen.
            if (title == "Update Values") for (answer in listOf("Yes", "Manage subscriptions")) {
                waitFor {
                    // Waits until the latest alert dialog's positive button is shown with the
                    // expected label, so each answer goes to its own dialog and not to the one
                    // before.
                    ShadowAlertDialog.getLatestAlertDialog()?.getButton(AlertDialog.BUTTON_POSITIVE)?.takeIf { it.isShown && it.text == answer }
                }!!.performClick()
            }
            val next = waitFor { shadowOf(main).nextStartedActivity }!!
            if (title == "Help") {
                assertEquals(Intent.ACTION_VIEW, next.action)
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val screenClass = Class.forName(next.component!!.className) as Class<Activity>
            val screen = Robolectric.buildActivity(screenClass, next).setup().get()
            val shown = waitFor { shownTexts(screen.window.decorView).takeIf { it.isNotEmpty() } }
            println("$title -> ${screenClass.simpleName}: $shown")
            assertTrue(title, !shown.isNullOrEmpty())
        }
    }
}
