/*
 * Checks the main screen of a twelve-book collection in three steps: the drawer header's texts,
 * the account suggestion bar's count message, and the add button's path through its choice dialog
 * to a started add screen. The add screen is then built from the started intent and must show some
 * text. Before that, the add search service is made bindable.
 */
package com.renvinia.android.activity

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.renvinia.android.add.AddSearchResultsServiceBooks
import android.os.Looper
import android.view.View
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import com.renvinia.R
import com.renvinia.android.main.ChooseAddTabDialogFragment
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The main screen's drawer header (version, login state, licence), its bars (renew, cloud backup
 * nudge from 10 books) and its add button, which asks how to add and opens the add screen.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerHeaderAndBarsTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun drawerHeaderBarsAndAddButton() {
        // Twelve books, so the suggestion bar's message is expected to read 12.
        val main = startMainWithBooks((1..12).map { "Book $it" to "Author $it" })

        // Passing false opens the drawer without animation, so the header can be read right away.
        main.mDrawerLayout.drawerLayout.openDrawer(GravityCompat.START, false)
        // takeIf keeps waiting until the header shows at least three texts. The assertion below
        // relies on header[0] being the line that starts with "v".
        val header = waitFor { shownTexts(main.findViewById<View>(R.id.main_drawer_header)!!).takeIf { it.size >= 3 } }!!
        println("Drawer header: $header")
        assertTrue(header[0].startsWith("v") && "Not logged in" in header)

        val expiredBar = main.findViewById<View>(R.id.main_expired_bar)!!
        val suggestionBar = main.findViewById<View>(R.id.main_account_suggestion_bar)!!
        val bars = waitFor { shownTexts(suggestionBar).takeIf { it.isNotEmpty() } }!!
        println("Expired bar (shown ${expiredBar.isShown}): ${shownTexts(expiredBar)}; account suggestion bar: $bars")
        assertEquals("Congrats, you have already added 12 books", bars[0])

        main.findViewById<View>(R.id.main_add_button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the add button showed no ChooseAddTabDialogFragment, or more
        // than one.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ChooseAddTabDialogFragment>().single()
        println("Add dialog: ${shownTexts((dialog as DialogFragment).requireDialog().window!!.decorView)}")
        // The dialog's right button must lead to add index 1, as the assertion below requires.
        dialog.requireView().findViewById<View>(R.id.rightButton)!!.performClick()
        val next = waitFor { shadowOf(main).nextStartedActivity }!!
        println("Add button -> ${next.component!!.className}, add index ${next.getIntExtra("INTENT_EXTRA_INT_ADDINDEX", -1)}")
        assertEquals(1, next.getIntExtra("INTENT_EXTRA_INT_ADDINDEX", -1))
        // Android hands a bound service's connection the service itself.
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registering this intent, component and binder makes Robolectric hand the service's own
        // binder to any bindService call with an equal intent, so the add screen built below can
        // bind it.
        val serviceIntent = Intent(app, AddSearchResultsServiceBooks::class.java)
        val binder = Robolectric.buildService(AddSearchResultsServiceBooks::class.java, serviceIntent).create().get().onBind(serviceIntent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, ComponentName(app, AddSearchResultsServiceBooks::class.java), binder)
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val shown = waitFor { shownTexts(screen.window.decorView).takeIf { it.isNotEmpty() } }
        println("Add screen: $shown")
        assertTrue(!shown.isNullOrEmpty())
    }
}
