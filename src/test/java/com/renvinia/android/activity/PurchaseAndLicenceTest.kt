package com.renvinia.android.activity

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import androidx.core.view.GravityCompat
import com.android.billingclient.api.ProductDetails
import com.renvinia.R
import com.renvinia.android.freemode.WelcomeActivityBook
import com.renvinia.android.iap.IAPActivityBook
import com.renvinia.android.iap.IapHelper
import com.renvinia.resetProcessSingletons
import com.renvinia.standin.CoreServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The purchase screen, the licence check and the welcome screen. There is no Play Store under
 * Robolectric, so billing answers unpaid; the licence server's stand-in refuses every check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PurchaseAndLicenceTest {
    @After
    fun tearDown() = resetProcessSingletons()

    /**
     * ShadowDialog keeps every dialog that was shown, so only those still showing count; each
     * becomes the list of its shown texts.
     */
    private fun shownDialogs(): List<List<String>> =
        ShadowDialog.getShownDialogs().filter { (it as Dialog).isShowing }.map { shownTexts((it as Dialog).window!!.decorView) }

    /** The main screen once the app's licence check at start (after billing set-up) has had the server's answer. */
    private fun startAfterLicenceCheck(): MainBooks {
        CoreServer.start()
        val main = startMainWithBooks(listOf("Dune" to "Frank Herbert", "Emma" to "Jane Austen"))
        // The block yields null until the licence has heard from the server; the looper is then
        // idled so the screen's reaction to the answer has run before the test looks at it.
        waitFor { main.iapHelper.license.didUpdateWithServer.takeIf { it } }!!
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    @Test
    fun addBookManuallyOpensThePurchaseScreenWhichFindsNoStore() {
        val main = startAfterLicenceCheck()
        // Used here only for its log of requests received.
        val log = CoreServer.start().log
        // The log is read under its own lock; counting before and after isolates the checks the
        // purchase screen sends.
        val checksBefore = synchronized(log) { log.count { it == "verify" } }
        val screen = openFromDrawer(main, "Add Book Manually")
        assertTrue(screen is IAPActivityBook)
        val dialogs = waitFor { shownDialogs().takeIf { it.isNotEmpty() } }!!
        // The screen checks the licence again.
        val asked = waitFor { synchronized(log) { log.count { it == "verify" } - checksBefore }.takeIf { it > 0 } }
        println("Purchase screen: ${shownTexts(screen.window.decorView)}; dialogs: $dialogs; licence checks it sent: $asked; licence: ${main.iapHelper.license.licenseLevelDescription}")
        // Exactly one new check is expected, not one per dialog or retry.
        assertEquals(1, asked)
        // Either wording of the billing failure is accepted.
        assertTrue(dialogs.any { "Billing setup failed." in it || "Error Initializing" in it })
        assertFalse(main.iapHelper.license.isSubscribed)
    }

    @Test
    fun theRefusedLicenceShowsExpiredInTheDrawerHeaderAndTheRenewBar() {
        val main = startAfterLicenceCheck()
        main.mDrawerLayout.drawerLayout.openDrawer(GravityCompat.START, false)
        // The header's texts are polled until "Expired" appears, since the licence state may reach
        // the drawer after it first renders.
        val header = waitFor { shownTexts(main.findViewById<View>(R.id.main_drawer_header)!!).takeIf { "Expired" in it } }
        val expiredBar = main.findViewById<View>(R.id.main_expired_bar)!!
        // The last debug entry holds the server's reply to the check.
        val reply = main.iapHelper.debugInfo.last()
        println("Licence server's answer: $reply; drawer header: $header; renew bar (shown ${expiredBar.isShown}): ${shownTexts(expiredBar)}")
        assertTrue(reply.contains("<userstatus><expires>0</expires>"))
        assertTrue(header!!.contains("(Renew now)"))
        assertTrue(expiredBar.isShown)
        // Only the bar's first shown text is compared.
        assertEquals(listOf("Your subscription\nexpired 0 days ago"), shownTexts(expiredBar).take(1))
    }

    /**
     * Test code only: the Play Store offers both subscriptions with their 7-day trial, as it does to
     * a user who never subscribed. Nothing is bought; the server still refuses.
     */
    private fun playOffersTheTrial(helper: IapHelper) {
        // ProductDetails is built from a JSON string through a non-public constructor, opened here
        // by reflection.
        val fromJson = ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }
        // One product per subscription id, each with a single pricing phase: one week (P1W), free,
        // 0 micros, one billing cycle.
        val products = listOf(helper.monthlySubscriptionIdentifier, helper.yearlySubscriptionIdentifier).map { id ->
            fromJson.newInstance(
                """{"productId":"$id","type":"subs","title":"$id","name":"$id","description":"","subscriptionOfferDetails":[{"basePlanId":"base",""" +
                    """"offerId":"freetrial","offerIdToken":"trial-$id","offerTags":[],"pricingPhases":[{"billingPeriod":"P1W","priceCurrencyCode":"USD",""" +
                    """"formattedPrice":"Free","priceAmountMicros":0,"recurrenceMode":2,"billingCycleCount":1}]}]}"""
            )
        }
        // The products are written straight into the helper's private field, then the licence is
        // recomputed from them so it sees a trial on offer.
        IapHelper::class.java.getDeclaredField("subscriptionProducts").apply { isAccessible = true }.set(helper, products)
        helper.updateLicenseWithPlayStoreData(helper.license)
    }

    @Test
    fun duplicatingWithATrialOnOfferOpensTheWelcomeScreenWhoseFreeModeTheServerRefuses() {
        val main = startAfterLicenceCheck()
        playOffersTheTrial(main.iapHelper)
        println("Licence: trial on offer ${main.iapHelper.license.isEligibleForPlayStoreTrial}, can use the app ${main.iapHelper.license.canDoBasicAppStuff()}")
        // With a trial on offer, duplicating leads to the welcome screen rather than to the
        // purchase screen that opens in the unpaid case.
        openSelectionMenu(main, listOf("Dune")).duplicateOption.performClick()
        val welcome = startedScreen(main)
        val shown = shownTexts(welcome.window.decorView)
        println("Duplicate -> ${welcome.javaClass.simpleName}: $shown")
        assertTrue(welcome is WelcomeActivityBook)
        assertTrue("Try it for free (up to 100 books)" in shown)

        views(welcome.window.decorView).filterIsInstance<Button>().first { it.text.startsWith("Try it for free") }.performClick()
        val refused = waitFor { shownDialogs().firstOrNull { "Free mode is not available." in it } }
        println("Try it for free: ${CoreServer.start().log.filter { it == "start_freemode" }} -> $refused; free-mode token: ${main.prefs.freeModeAccessToken}")
        assertTrue(refused != null)
        // No free-mode token is kept after the refusal, and the licence stays out of free mode.
        assertNull(main.prefs.freeModeAccessToken)
        assertFalse(main.iapHelper.license.isInFreeMode)
    }
}
