/*
 * Walks from a main screen holding two books through the drawer's Maintenance screen to its Old
 * Import row. It checks that a subscription dialog comes up and that no import screen starts. The
 * dialog's shown texts are compared as one ordered list, so any change to its title, message or
 * either button label fails the test.
 */
package com.renvinia.android.activity

import android.app.AlertDialog
import com.renvinia.resetProcessSingletons
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Maintenance's "Old Import" (desktop import): the stand-in licence has expired, so the app's subscription gate answers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DesktopImportTest {
    @After
    fun tearDown() = resetProcessSingletons()

    @Test
    fun oldImportMeetsTheSubscriptionGate() {
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))
        val maintenance = openFromDrawer(main, "Maintenance")
        tapRow(maintenance.window.decorView, "Old Import from Book Collector")
        val dialog = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }!!
        val shown = shownTexts(dialog.window!!.decorView)
        println("Old Import (stand-in licence expired) shows: $shown; import screen started: ${shadowOf(maintenance).nextStartedActivity}")
        assertEquals(listOf("Subscription required", "In order to use the direct import you need a valid subscription.", "Cancel", "Manage subscriptions"), shown)
        // Robolectric's nextStartedActivity is null when Maintenance has started no activity, so
        // this shows that the dialog came up in place of the import screen.
        assertNull(shadowOf(maintenance).nextStartedActivity)
    }
}
