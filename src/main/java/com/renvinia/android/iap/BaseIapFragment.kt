/*
 * Base screen for subscription purchases that loads the monthly and then the yearly product on
 * creation, keeps them only when both lookups succeed, and otherwise shows an error dialog. Either
 * way it then asks the subclass to redraw via refreshContent. Once the view exists, it fills the
 * static texts and wires three kinds of clickable spans: the terms and privacy links, an "About"
 * link that reveals the hidden legal section, and a hidden debug dialog on the banner. Subclasses
 * supply the texts, the current license and the loading hooks.
 */
package com.renvinia.android.iap

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.Prefs
import com.google.inject.Injector
import javax.inject.Inject

abstract class BaseIapFragment : RoboORMSherlockFragment() {

    @Inject
    protected lateinit var appConstants: AppConstants

    @Inject
    protected lateinit var iapHelper: IapHelper

    @Inject
    protected lateinit var injector: Injector

    @Inject
    protected lateinit var prefs: Prefs

    /**
     * Stays null until both product lookups succeed. Subclasses can read it but only onCreate
     * assigns it.
     */
    protected var monthlyProduct: SkuDetails? = null
        private set
    protected var yearlyProduct: SkuDetails? = null
        private set

    protected var shouldShowLegalText = false
    /**
     * Each lazy lookup runs once, on first access, and its result is kept, so it must first be
     * read after the fragment's view exists.
     */
    protected val scrollView: ScrollView? by lazy { view?.findViewById(R.id.scrollView) }
    protected val toUseTextView: TextView? by lazy { view?.findViewById(R.id.toUseTextView) }
    protected val legalTextView: TextView? by lazy { view?.findViewById(R.id.legalTextView) }
    protected val eulaPrivacyTextView: TextView? by lazy { view?.findViewById(R.id.eulaPrivacyTextView) }
    protected val aboutSubscriptionTextView: TextView? by lazy { view?.findViewById(R.id.aboutSubscriptionTextView) }

    protected abstract fun getIapFragmentValues(): IapFragmentValues

    abstract fun getCurrentLicense(): License?

    abstract fun refreshContent()
    abstract fun showLoading()
    abstract fun hideLoading()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These checks only run when JVM assertions are enabled. They confirm injection happened
        // before iapHelper is used below.
        assert(this::appConstants.isInitialized)
        assert(this::iapHelper.isInitialized)
        assert(this::injector.isInitialized)
        assert(this::prefs.isInitialized)

        // The yearly request starts only inside the monthly callback, so both responses are
        // available together. A monthly error wins over a yearly one, so at most one error dialog
        // is shown.
        iapHelper.getMonthlyProduct { responseMonthly, monthly ->
            iapHelper.getYearlyProduct { responseYearly, yearly ->
                when {
                    responseMonthly.isError -> {
                        hideLoading()
                        ThreeButtonDialogFragment.newInstance("Error", responseMonthly.responseMessage).show(childFragmentManager)
                    }
                    responseYearly.isError -> {
                        hideLoading()
                        ThreeButtonDialogFragment.newInstance("Error", responseYearly.responseMessage).show(childFragmentManager)
                    }
                    else -> {
                        // The two products are assigned together and only when neither response is
                        // an error, so this path never stores just one of them.
                        monthlyProduct = monthly
                        yearlyProduct = yearly
                    }
                }
                // This runs in every branch, including errors, so refreshContent must cope with
                // null products.
                refreshContent()
            }
        }
    }

    private val topBanner: ImageView? by lazy { view?.findViewById(R.id.topBanner) }

    private val clzCoreTitleTextView: TextView? by lazy { view?.findViewById(R.id.clzCoreTitleTextView) }
    private val clzCoreDescriptionTextView: TextView? by lazy { view?.findViewById(R.id.clzCoreDescriptionTextView) }
    private val clzCloudTitleTextView: TextView? by lazy { view?.findViewById(R.id.clzCloudTitleTextView) }
    private val clzCloudDescriptionTextView: TextView? by lazy { view?.findViewById(R.id.clzCloudDescriptionTextView) }

    /**
     * This counter lives on the fragment, so taps still count after the view is recreated.
     */
    var numHeaderTapped = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toUseTextView?.setText(getIapFragmentValues().toUseText)

        // The bullet text is built now but hidden just below until expandLegalView reveals it.
        legalTextView?.text = BulletSpanner.addBulletSpans(inAppPurchaseBullets)

        clzCoreTitleTextView?.text = "\u2022   CLZ Core:"
        clzCoreDescriptionTextView?.text = getIapFragmentValues().clzCoreText

        clzCloudTitleTextView?.text = "\u2022   CLZ Cloud:"
        clzCloudDescriptionTextView?.text = getIapFragmentValues().clzCloudText
        legalTextView?.visibility = View.GONE
        eulaPrivacyTextView?.visibility = View.GONE
        val builder = SpannableString(eulaPrivacyText)
        val clickableSpanTerms: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/terms-of-use")))
            }
        }
        val clickableSpanPrivacy: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/privacy-policy")))
            }
        }
        // The search ignores case. In the current sentence, "Terms of Use" starts at index 39, so
        // the span covers 39 to 51. The privacy span covers 56 to 70. If a phrase is edited out,
        // indexOf returns -1 and that link is skipped.
        val indexOfTerms = eulaPrivacyText.indexOf(termsText, 0, true)
        if (indexOfTerms != -1) {
            builder.setSpan(clickableSpanTerms, indexOfTerms, indexOfTerms + termsText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val indexOfPrivacy = eulaPrivacyText.indexOf(privacyText, 0, true)
        if (indexOfPrivacy != -1) {
            builder.setSpan(clickableSpanPrivacy, indexOfPrivacy, indexOfPrivacy + privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod, taps would not reach the ClickableSpan objects in this view.
        eulaPrivacyTextView?.movementMethod = LinkMovementMethod.getInstance()
        eulaPrivacyTextView?.text = builder

        // Every tenth tap on the banner shows the license debug info
        topBanner?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                numHeaderTapped++
                if (numHeaderTapped % 10 == 0) {
                    getCurrentLicense()?.let { license ->
                        val msg = license.debugStrings.joinToString("\n")
                        val dialog = ThreeButtonDialogFragment.newInstance("License Debug Info", msg)
                        // A non-cancelable dialog cannot be dismissed with the back key or by
                        // tapping outside it.
                        dialog.isCancelable = false
                        dialog.show(childFragmentManager)
                    }
                }
            }
        })

        val aboutSubscriptionSP = SpannableString(aboutSubscriptionText)
        val clickableSpanAbout: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                expandLegalView()
            }
        }
        // The span covers the whole label, from 0 to 22, so a tap anywhere on it expands the legal
        // view.
        aboutSubscriptionSP.setSpan(clickableSpanAbout, 0, aboutSubscriptionText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        aboutSubscriptionTextView?.text = aboutSubscriptionSP
        aboutSubscriptionTextView?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * This also hides the "About" link, so the expansion cannot be triggered twice. The 300 ms
     * delay lets the newly visible views lay out before the scroll jumps to the bottom.
     */
    private fun expandLegalView() {
        legalTextView?.visibility = View.VISIBLE
        eulaPrivacyTextView?.visibility = View.VISIBLE
        aboutSubscriptionTextView?.visibility = View.GONE
        scrollView?.postDelayed({ scrollView?.fullScroll(View.FOCUS_DOWN) }, 300)
    }

    companion object {
        /**
         * termsText and privacyText must stay exact substrings of this sentence, or their links
         * are not created.
         */
        const val eulaPrivacyText = "For more information, please visit our Terms of Use and Privacy Policy"
        const val termsText = "Terms of Use"
        const val privacyText = "Privacy Policy"

        /**
         * Every entry except the last ends with a newline, which keeps the items on separate lines
         * in the text given to BulletSpanner.
         */
        val inAppPurchaseBullets = arrayOf(
                "The payment will be charged to your Google Account when you confirm the purchase.\n",
                "The subscription automatically renews unless auto-renew is turned off at least 24-hours before the end of the current period.\n",
                "Your account will be charged for renewal within 24-hours prior to the end of the current period. Automatic renewals will cost the same price you were originally charged for the subscription.\n",
                "You can manage your subscriptions and turn off auto-renewal by going to the 'Subscriptions' option in the left drawer menu of the Google Play Store app.\n",
                "Any unused portion of a free trial period, if offered, will be forfeited when the user purchases a subscription to that publication, where applicable."
        )

        const val aboutSubscriptionText = "About the subscription"
    }
}
