/*
 * Drives the subscription screen: it loads the current license from the server and the monthly and
 * yearly product details, then draws one of four layouts depending on the license state. In
 * onCreate, three calls to incrementInit (two made directly, one after the server reply) count
 * toward a threshold, and the first full refresh runs only when that threshold is reached.
 * refreshContent always calls hideAll first and then makes visible only the views for the chosen
 * state. The purchase buttons and login link call back into IapHelper, fetch the license again,
 * and redraw. The license and the two ProductDetails fields are the shared state that every step
 * reads.
 */
package com.renvinia.android.iap

import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.fragment.AccountDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.ProductDetailsExtKt.getBasePlanPricingPhase
import com.renvinia.android.util.LoginResponse
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.ThemeUtil
import com.renvinia.android.util.getAccessToken
import com.renvinia.android.view.BulletPointLayout

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * Base screen for subscription purchase; subclasses supply the marketing texts and bullet lists
 * through the abstract properties. Views come in two kinds: nullable lazy lookups that are skipped
 * when missing, and lateinit fields that must exist in the layout.
 */
abstract class IapFragment : RoboORMSherlockFragment() {
    
    /**
     * Each lazy lookup runs once, on first access, and keeps its result. It reflects whatever view
     * the fragment has at that moment, and a view id missing from the layout simply yields null.
     */
    private val scrollView: ScrollView? by lazy { view?.findViewById(R.id.scrollView) }
    private val appStatusView: LinearLayout? by lazy { view?.findViewById(R.id.appStatusView) }
    /**
     * Bound in onViewCreated with a non-null assertion; reading it before then throws.
     */
    private lateinit var appIconImageView: ImageView
    private lateinit var appTitleTextView: TextView
    private val appStatusTextView: TextView? by lazy { view?.findViewById(R.id.appStatusTextView) }
    private val grandfatheredBlock: ViewGroup? by lazy { view?.findViewById(R.id.grandfatheredBlock) }
    private val subscribeToTextView: TextView? by lazy { view?.findViewById(R.id.subscribeTextView) }
    private val subscriptionGivesAccessTextView: TextView? by lazy { view?.findViewById(R.id.subscriptionGivesAccessTextView) }
    private val featureBulletsTextview: BulletPointLayout? by lazy { view?.findViewById(R.id.featureBulletsTextview) }
    private val premiumBulletsTextview: BulletPointLayout? by lazy { view?.findViewById(R.id.premiumBulletsTextview) }
    private val grandfatheredTextView: TextView? by lazy { view?.findViewById(R.id.grandfatheredLabel) }
    private val youNeedASubscriptionLabel: TextView? by lazy { view?.findViewById(R.id.youNeedASubscriptionLabel) }
    private val youAreSubscribedLabel: TextView? by lazy { view?.findViewById(R.id.youAreSubscribedLabel) }
    private val youHaveAccessRegularLabel: TextView? by lazy { view?.findViewById(R.id.youHaveAccessRegularLabel) }
    private val youHaveAccessLabel: TextView? by lazy { view?.findViewById(R.id.youHaveAccessLabel) }
    private val dividerLine: View? by lazy { view?.findViewById(R.id.dividerLine) }
    private val premiumServiceAvailableLabel: TextView? by lazy { view?.findViewById(R.id.premiumServiceAvailableLabel) }
    private val subscribeToGetAccessLabel: TextView? by lazy { view?.findViewById(R.id.subscribeToGetAccessLabel) }
    private val onlineServiceBulletPoints: TextView? by lazy { view?.findViewById(R.id.onlineServiceBulletPoints) }
    private val changeSubscriptionLabel: TextView? by lazy { view?.findViewById(R.id.changeSubscriptionLabel) }
    private val chooseSubscriptionTextView: TextView? by lazy { view?.findViewById(R.id.chooseSubscriptionTextView) }
    private val subscriptionButtonBlock: LinearLayout? by lazy { view?.findViewById(R.id.subscriptionButtonBlock) }
    private val monthlySubscriptionButton: SubscriptionButton? by lazy { view?.findViewById(R.id.monthlySubscriptionButton) }
    private val yearlySubscriptionButton: SubscriptionButton? by lazy { view?.findViewById(R.id.yearlySubscriptionButton) }
    private val manageSubscriptionLabel: TextView? by lazy { view?.findViewById(R.id.manageSubscriptionLabel) }
    private val daysLeftLabel: TextView? by lazy { view?.findViewById(R.id.daysLeftLabel) }
    private val alreadyPaidLabel: TextView? by lazy { view?.findViewById(R.id.alreadyPaidLabel) }
    private val loggedInAsLabel: TextView? by lazy { view?.findViewById(R.id.loggedInAsLabel) }
    private val legalTextView: TextView? by lazy { view?.findViewById(R.id.legalTextView) }
    private val eulaPrivacyTextView: TextView? by lazy { view?.findViewById(R.id.eulaPrivacyTextView) }
    
    /**
     * Views of the expired/choose-a-plan block. They are bound in onViewCreated and hideAll
     * touches them directly, so hideAll must not run before binding.
     */
    private lateinit var expiredBlock: ViewGroup
    private lateinit var startWithTextView: TextView
    private lateinit var easilyCatalogTextView: TextView
    private lateinit var expiredMonthlyButton: ViewGroup
    private lateinit var expiredMonthlyRadioButton: RadioButton
    private lateinit var expiredMonthlyPriceTextView: TextView
    private lateinit var expiredYearlyButton: ViewGroup
    private lateinit var expiredYearlyRadioButton: RadioButton
    private lateinit var expiredYearlyPriceTextView: TextView
    private lateinit var expiredYearlyMonthlyPriceTextView: TextView
    private lateinit var expiredStartSubscriptionButton: ViewGroup
    
    /**
     * Views of the free-mode header and purchase block, bound and wired in onViewCreated.
     */
    private lateinit var freeModeHeaderBlock: ViewGroup
    private lateinit var freeModeThanksForUsingTextView: TextView
    private lateinit var freeModeGotMoreThanTextView: TextView
    private lateinit var freeModePurchaseBlock: ViewGroup
    private lateinit var freeModeMonthlyButton: ViewGroup
    private lateinit var freeModeMonthlyRadioButton: RadioButton
    private lateinit var freeModeMonthlyPriceTextView: TextView
    private lateinit var freeModeYearlyButton: ViewGroup
    private lateinit var freeModeYearlyRadioButton: RadioButton
    private lateinit var freeModeYearlyPriceTextView: TextView
    private lateinit var freeModeStartSubscriptionButton: ViewGroup
    private lateinit var freeModeStartSubscriptionButtonNumItemsTextView: TextView
    
    
    /**
     * Host activity when it is an IAPActivity, otherwise null. When null, the loading indicator
     * calls and the subscribe result are skipped.
     */
    private var iapActivity: IAPActivity? = null

    /**
     * The four helpers are read from the application singleton in onCreate, before super.onCreate,
     * so they are set before any lifecycle callback can use them.
     */
    lateinit var appConstants: AppConstants

    lateinit var iapHelper: IapHelper

    lateinit var prefs: Prefs

    lateinit var database: Database

    /**
     * Set to true when billing setup reports a non-OK code. From then on showLoading does nothing,
     * while hideLoading still works.
     */
    var blockLoading: Boolean = false

    /**
     * Number of completed init steps; incrementInit acts once this reaches 3.
     */
    var numInit: Int = 0

    /**
     * Subclass-supplied texts; onViewCreated writes them into the grandfathered block, the feature
     * bullet lists, the online-service bullets and the catalog line.
     */
    abstract val grandfatheredBlockText: String
    abstract val standardFeatureBullets: Array<String>
    abstract val premiumFeatureBullets: Array<String>
    abstract val premiumOnlineServiceBulletPoints: Array<String>
    abstract val easilyCatalogText: String
    abstract val trialBullets: List<String>

    /**
     * Copied from iapHelper in onCreate. While either one is null, refreshContent draws nothing
     * and the buy buttons for that plan ignore taps.
     */
    private var monthlyProduct: ProductDetails? = null
    private var yearlyProduct: ProductDetails? = null

    /**
     * Null until the first server reply arrives. Every refresh and the manage-subscriptions link
     * read the current value.
     */
    private var license: License? = null

    var numHeaderTapped: Int = 0
    /**
     * Passed as skipTrial by the expired and free-mode start buttons; the monthly and yearly
     * SubscriptionButtons always pass false.
     */
    var shouldSkipTrial: Boolean = false

    /**
     * Starts the license fetch, copies the product details, and records the init steps; the first
     * full refresh waits for all three steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        appConstants = CLZApplication.instance.appConstants
        iapHelper = CLZApplication.instance.iapHelper
        prefs = CLZApplication.instance.prefs
        database = CLZApplication.instance.database

        super.onCreate(savedInstanceState)

        val activity: FragmentActivity? = activity
        iapActivity = if (activity is IAPActivity) activity else null

        Log.d(log, "Checking license")
        // Runs in lifecycleScope, so the fetch stops with the fragment. The increment inside runs
        // only after getLicenseFromServer returns, which makes it the step that normally completes
        // the count.
        lifecycleScope.launch {
            val licenseServerResponse: IapHelper.ServerLicenseResponse = iapHelper.getLicenseFromServer()
            Log.d(log, "Checking license done")
            
            license = licenseServerResponse.license
            incrementInit()
        }

        Log.d(log, "Retrieving details for monthly product")
        // These are read from whatever iapHelper already holds, not requested here, so either
        // value can be null at this point.
        monthlyProduct = iapHelper.monthlyProduct
        yearlyProduct = iapHelper.yearlyProduct

        Log.d(log, "Details for monthly product retrieved")
        incrementInit()

        Log.d(log, "Retrieving details for yearly product")
        incrementInit()
    }

    /**
     * Inflates with attachToRoot false because the fragment manager attaches the returned view
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_iap, container, false)
    }

    /**
     * Posted to the main looper so showing the spinner and refreshing run after the current resume
     * pass. If license or products are still missing, refreshContent returns early and the spinner
     * stays up until incrementInit hides it.
     */
    override fun onResume() {
        super.onResume()

        Handler().post {
            showLoading()
            refreshContent()
        }
    }

    /**
     * Binds all lateinit views, sets the fixed texts and click handlers, builds the link spans,
     * hides everything, and then checks whether billing setup failed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // findViewById returns a platform type here; the assertion throws at once if the layout
        // lacks the id, rather than failing later.
        expiredBlock = view.findViewById(R.id.expiredBlock)!!
        startWithTextView = view.findViewById(R.id.startWithTextView)!!
        expiredMonthlyButton = view.findViewById(R.id.expiredMonthlyButton)!!
        expiredMonthlyRadioButton = view.findViewById(R.id.expiredMonthlyRadioButton)!!
        expiredMonthlyPriceTextView = view.findViewById(R.id.expiredMonthlyPriceTextView)!!
        expiredYearlyButton = view.findViewById(R.id.expiredYearlyButton)!!
        expiredYearlyRadioButton = view.findViewById(R.id.expiredYearlyRadioButton)!!
        expiredYearlyPriceTextView = view.findViewById(R.id.expiredYearlyPriceTextView)!!
        expiredYearlyMonthlyPriceTextView = view.findViewById(R.id.expiredYearlyMonthlyPriceTextView)!!
        expiredStartSubscriptionButton = view.findViewById(R.id.expiredStartSubscriptionButton)!!

        startWithTextView.text = "Choose your subscription:"
        // The monthly and yearly containers act as a radio pair: tapping one checks its button and
        // clears the other, and yearly starts out selected.
        expiredMonthlyButton.setOnClickListener {
            expiredMonthlyRadioButton.isChecked = true
            expiredYearlyRadioButton.isChecked = false
        }
        expiredYearlyRadioButton.isChecked = true
        expiredYearlyButton.setOnClickListener {
            expiredMonthlyRadioButton.isChecked = false
            expiredYearlyRadioButton.isChecked = true
        }
        // Buys whichever plan is checked. If that plan's details are still null, the tap is
        // ignored without feedback.
        expiredStartSubscriptionButton.setOnClickListener {
            if (expiredMonthlyRadioButton.isChecked) {
                val monthlyProduct1: ProductDetails = monthlyProduct ?: return@setOnClickListener
                buySubscriptionProduct(monthlyProduct1, shouldSkipTrial)
            } else if (expiredYearlyRadioButton.isChecked) {
                val yearlyProduct1: ProductDetails = yearlyProduct ?: return@setOnClickListener
                buySubscriptionProduct(yearlyProduct1, shouldSkipTrial)
            }
        }

        freeModeHeaderBlock = view.findViewById(R.id.freeModeHeaderBlock)!!
        freeModeThanksForUsingTextView = view.findViewById(R.id.freeModeThanksForUsingTextView)!!
        freeModeGotMoreThanTextView = view.findViewById(R.id.freeModeGotMoreThanTextView)!!
        freeModePurchaseBlock = view.findViewById(R.id.freeModePurchaseBlock)!!
        freeModeMonthlyButton = view.findViewById(R.id.freeModeMonthlyButton)!!
        freeModeMonthlyRadioButton = view.findViewById(R.id.freeModeMonthlyRadioButton)!!
        freeModeMonthlyPriceTextView = view.findViewById(R.id.freeModeMonthlyPriceTextView)!!
        freeModeYearlyButton = view.findViewById(R.id.freeModeYearlyButton)!!
        freeModeYearlyRadioButton = view.findViewById(R.id.freeModeYearlyRadioButton)!!
        freeModeYearlyPriceTextView = view.findViewById(R.id.freeModeYearlyPriceTextView)!!
        freeModeStartSubscriptionButton = view.findViewById(R.id.freeModeStartSubscriptionButton)!!
        freeModeStartSubscriptionButtonNumItemsTextView = view.findViewById(R.id.freeModeStartSubscriptionButtonNumItemsTextView)!!

        // Fixed free-mode header texts built from the app's display name.
        freeModeThanksForUsingTextView.text = "Thanks for trying " + appConstants.appPrettyName + "!"
        freeModeGotMoreThanTextView.text = "Like what you see?\n\nThen subscribe to fully use the app\nand its online services, without limits."

        freeModeMonthlyButton.setOnClickListener {
            freeModeMonthlyRadioButton.isChecked = true
            freeModeYearlyRadioButton.isChecked = false
        }
        freeModeYearlyRadioButton.isChecked = true
        freeModeYearlyButton.setOnClickListener {
            freeModeMonthlyRadioButton.isChecked = false
            freeModeYearlyRadioButton.isChecked = true
        }
        freeModeStartSubscriptionButton.setOnClickListener {
            if (freeModeMonthlyRadioButton.isChecked) {
                val monthlyProduct1: ProductDetails = monthlyProduct ?: return@setOnClickListener
                buySubscriptionProduct(monthlyProduct1, shouldSkipTrial)
            } else if (freeModeYearlyRadioButton.isChecked) {
                val yearlyProduct1: ProductDetails = yearlyProduct ?: return@setOnClickListener
                buySubscriptionProduct(yearlyProduct1, shouldSkipTrial)
            }
        }
        // Lowercased with Locale.ROOT so the result does not change with the device language, for
        // example the Turkish dotted i.
        freeModeStartSubscriptionButtonNumItemsTextView.text = "(unlimited " + appConstants.collectibleNamePlural.toLowerCase(Locale.ROOT) + ")"

        appIconImageView = view.findViewById(R.id.appIconImageView)!!

        appTitleTextView = view.findViewById(R.id.appTitleTextView)!!
        appTitleTextView.text = appConstants.appPrettyName

        easilyCatalogTextView = view.findViewById(R.id.easilyCatalogTextView)!!
        easilyCatalogTextView.text = easilyCatalogText

        // Store legal bullets; refreshContent sets the same text again on every refresh.
        legalTextView?.text = BulletSpanner.addBulletSpans(inAppPurchaseBullets)

        alreadyPaidLabel?.text = "Already subscribed? Log in now"

        subscribeToGetAccessLabel?.text = "Subscribe to get access to the premium online services:"
        onlineServiceBulletPoints?.text = BulletSpanner.addBulletSpans(premiumOnlineServiceBulletPoints)

        grandfatheredTextView?.text = grandfatheredBlockText
        subscribeToTextView?.text = "Subscribe to " + appConstants.appPrettyName + "!"
        featureBulletsTextview?.setBullets(standardFeatureBullets)
        premiumBulletsTextview?.setTypeFace(Typeface.BOLD)
        premiumBulletsTextview?.setBullets(premiumFeatureBullets)

        // Underlined "log in" link that opens the account dialog with sign-up skipped. Any
        // dismissal triggers a refresh.
        alreadyPaidLabel?.apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                val dialogFragment = AccountDialogFragment()
                dialogFragment.setSkipSignUp(true)
                dialogFragment.setAccountDialogFragmentListener(AccountDialogListener())
                dialogFragment.setOnDismissListener { refreshContent() }

                // Showing a dialog after the state is saved makes the fragment manager throw, so
                // taps in that window are ignored.
                if (!childFragmentManager.isStateSaved) {
                    dialogFragment.show(childFragmentManager, "FRAGMENT_TAG_ACCOUNT_DIALOG")
                }
            }
        }

        // Plan buttons in the subscribed layout; they never skip the trial.
        monthlySubscriptionButton?.setOnClickListener {
            val monthlyProduct1: ProductDetails = monthlyProduct ?: return@setOnClickListener
            buySubscriptionProduct(monthlyProduct1, false)
        }
        yearlySubscriptionButton?.setOnClickListener {
            val yearlyProduct1: ProductDetails = yearlyProduct ?: return@setOnClickListener
            buySubscriptionProduct(yearlyProduct1, false)
        }

        // Turns the two phrases in eulaPrivacyText into tappable links. With the current
        // constants, "Terms of Use" spans 39 to 51 and "Privacy Policy" spans 56 to 70.
        val eulaPrivacyString = SpannableString(eulaPrivacyText)

        // Kept in a local so the span's onClick calls the fragment's startActivity; inside the
        // object expression, this would refer to the span.
        val thisFragment = this
        val termsSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                thisFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/terms-of-use")))
            }
        }
        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                thisFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-vendor.example/privacy-policy")))
            }
        }

        // The match ignores case. An index of -1 means the phrase is not in the text, and that
        // link is then left out instead of given a bad range.
        val termsIndex: Int = eulaPrivacyText.indexOf(termsText, ignoreCase = true)
        if (termsIndex != -1) {
            eulaPrivacyString.setSpan(termsSpan, termsIndex, termsIndex + termsText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        val privacyIndex: Int = eulaPrivacyText.indexOf(privacyText, ignoreCase = true)
        if (privacyIndex != -1) {
            eulaPrivacyString.setSpan(privacySpan, privacyIndex, privacyIndex + privacyText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans.
        eulaPrivacyTextView?.movementMethod = LinkMovementMethod.getInstance()
        eulaPrivacyTextView?.text = eulaPrivacyString

        // The whole label is one link. The license is read when the link is tapped, not when the
        // span is built: a Play Store subscription opens the store's subscription page, and
        // anything else, including a null license, opens the account website.
        val manageSubscriptionsString = SpannableString(manageSubscriptionsText)
        manageSubscriptionsString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val currentSubscription = license
                val startActivity: Intent = if (currentSubscription != null && currentSubscription.isSubscribedOnPlayStore) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
                } else {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://account.app-vendor.example"))
                }
                thisFragment.startActivity(startActivity)
            }
        }, 0, manageSubscriptionsText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        manageSubscriptionLabel?.text = manageSubscriptionsString
        manageSubscriptionLabel?.movementMethod = LinkMovementMethod.getInstance()

        // Starts with every state-specific view hidden; the first refreshContent with full data
        // reveals the right set.
        hideAll()

        // check for billing setup errors
        if (iapHelper.isBillingSetupFinished) {
            // Only checked when setup has already finished; if it finishes later, this screen
            // shows no setup error.
            val billingResult: BillingResult? = iapHelper.setupResult
            if (billingResult != null) {
                // Any value other than OK opens the error dialog and blocks loading.
                val responseCode: Int = billingResult.responseCode
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    // Raised before the dialog so that later showLoading calls, from onResume or a
                    // buy, cannot bring the spinner back.
                    blockLoading = true
                    // The dialog shows the response code and debug message as they are, for diagnosis.
                    ThreeButtonDialogFragment.newInstance("Billing setup failed.", "Unable to connect to the billing service. Code " + responseCode + ". " + billingResult.debugMessage).show(childFragmentManager)
                    hideLoading()
                }
            }
        }
    }

    /**
     * Does nothing if the fragment is detached. Otherwise it shows the spinner and starts the
     * store purchase flow. On error the spinner is hidden here; on success it stays up until the
     * license has been fetched again.
     */
    private fun buySubscriptionProduct(productDetails: ProductDetails, skipTrial: Boolean) {
        val activity: FragmentActivity = activity ?: return

        showLoading()

        iapHelper.buyIapProduct(activity, productDetails, skipTrial) { responseData: ClzIapResponse, purchaseList: Any? ->
            if (responseData.isError) {
                hideLoading()

                if (responseData.shouldShowErrorDialog()) {
                    // SubscriptionSwitch.NONE shows the response's own message; any other switch
                    // value shows a fixed message about the failed switch.
                    when (responseData.subscriptionSwitch) {
                        SubscriptionSwitch.NONE -> ThreeButtonDialogFragment.newInstance("Error", responseData.responseMessage).show(childFragmentManager)
                        
                        else -> ThreeButtonDialogFragment.newInstance("Error", "Failed to switch subscription").show(childFragmentManager)
                    }
                }
            } else {
                lifecycleScope.launch {
                    buySubscriptionProductLaunch(this@IapFragment, responseData)
                }
            }
        }
    }

    /**
     * After a successful buy: fetches the license again, then refreshes the screen and marks the
     * activity result as subscribed.
     */
    private suspend fun buySubscriptionProductLaunch(fragment: IapFragment, response: ClzIapResponse) {
        // The license is updated before refreshContent so the redraw shows the new state; the
        // subscribed result for the activity is set last.
        val licenseServerResponse: IapHelper.ServerLicenseResponse = fragment.iapHelper.getLicenseFromServer()
        fragment.license = licenseServerResponse.license
        fragment.hideLoading()
        fragment.refreshContent()
        fragment.iapActivity?.putDidSubscribeActivityResult()
    }

    /**
     * After logging in from the "Already subscribed?" link, fetches the license again and
     * refreshes.
     */
    inner class AccountDialogListener : AccountDialogFragment.AccountDialogFragmentListener {
        /**
         * Dismisses the dialog first, then fetches the license and redraws with the logged-in
         * account's license.
         */
        override fun didLoginSuccessfully(accountDialogFragment: AccountDialogFragment, loginResponse: LoginResponse) {
            accountDialogFragment.dismiss()
            showLoading()
            lifecycleScope.launch {
                license = iapHelper.getLicenseFromServer().license
                hideLoading()
                refreshContent()
            }
        }
    }

    /**
     * Does nothing when loading is blocked after a billing setup error or when the host is not an
     * IAPActivity.
     */
    fun showLoading() {
        if (blockLoading) return
        iapActivity?.showLoading()
    }

    /**
     * Ignores blockLoading, so the spinner can always be taken down.
     */
    fun hideLoading() {
        iapActivity?.hideLoading()
    }

    /**
     * Lazy views are skipped when absent. The three lateinit blocks are accessed directly, so
     * calling this before onViewCreated throws UninitializedPropertyAccessException.
     */
    private fun hideAll() {
        appStatusView?.visibility = View.GONE
        grandfatheredBlock?.visibility = View.GONE
        subscribeToTextView?.visibility = View.GONE
        subscriptionGivesAccessTextView?.visibility = View.GONE
        featureBulletsTextview?.visibility = View.GONE
        premiumBulletsTextview?.visibility = View.GONE
        youNeedASubscriptionLabel?.visibility = View.GONE
        youAreSubscribedLabel?.visibility = View.GONE
        youHaveAccessRegularLabel?.visibility = View.GONE
        youHaveAccessLabel?.visibility = View.GONE
        dividerLine?.visibility = View.GONE
        premiumServiceAvailableLabel?.visibility = View.GONE
        subscribeToGetAccessLabel?.visibility = View.GONE
        onlineServiceBulletPoints?.visibility = View.GONE
        changeSubscriptionLabel?.visibility = View.GONE
        subscriptionButtonBlock?.visibility = View.GONE
        manageSubscriptionLabel?.visibility = View.GONE
        daysLeftLabel?.visibility = View.GONE
        alreadyPaidLabel?.visibility = View.GONE
        loggedInAsLabel?.visibility = View.GONE
        legalTextView?.visibility = View.GONE
        eulaPrivacyTextView?.visibility = View.GONE

        freeModeHeaderBlock.visibility = View.GONE
        freeModePurchaseBlock.visibility = View.GONE
        expiredBlock.visibility = View.GONE
    }

    /**
     * Counts an init step. From the third call on, it hides the spinner, refreshes, and shows at
     * most one error dialog, checked in the order license, monthly, yearly. For example, with no
     * license and no products, only the license dialog appears.
     */
    private fun incrementInit() {
        numInit += 1
        if (numInit < 3) return

        hideLoading()
        refreshContent()

        if (license == null) {
            ThreeButtonDialogFragment.newInstance("Error Initializing", "Could not determine current license.").show(childFragmentManager)
            return
        }

        if (monthlyProduct == null) {
            ThreeButtonDialogFragment.newInstance("Error Initializing", "Could not load monthly subscription details.").show(childFragmentManager)
            return
        }

        if (yearlyProduct == null) {
            ThreeButtonDialogFragment.newInstance("Error Initializing", "Could not load yearly subscription details.").show(childFragmentManager)
            return
        }
    }

    /**
     * Needs a view, a license and both products; if any is missing it returns without touching the
     * UI, and the spinner is left as it was. The branch is chosen in order: subscribed,
     * grandfathered, free mode, otherwise expired or none. So a license that is both subscribed
     * and grandfathered gets the subscribed layout.
     */
    fun refreshContent() {
        if (view == null) {
            return
        }

        val currentSubscription: License = license ?: return
        val monthlyProduct1: ProductDetails = monthlyProduct ?: return
        val yearlyProduct1: ProductDetails = yearlyProduct ?: return

        hideLoading()
        hideAll()

        val daysLeft: Int = currentSubscription.daysLeftOnClzStoreSubscription
        val isInFreeMode: Boolean = currentSubscription.isInFreeMode

        if (currentSubscription.isSubscribed) {
            appStatusView?.visibility = View.VISIBLE

            youAreSubscribedLabel?.visibility = View.VISIBLE

            // A non-negative day count shows the countdown and the renew buttons. Any negative
            // value goes to the Play Store branch below.
            if (daysLeft >= 0) {
                daysLeftLabel?.visibility = View.VISIBLE

                val daysLeftSpan = SpannableStringBuilder()
                daysLeftSpan.append("You have ")

                var spanStart: Int = daysLeftSpan.length
                // Singular only for exactly 1: 1 gives "1 day", while 0 and 5 give "0 days" and "5
                // days". Only the number and unit are bold.
                daysLeftSpan.append(daysLeft.toString() + " day" + if (daysLeft == 1) "" else "s")
                daysLeftSpan.setSpan(StyleSpan(Typeface.BOLD), spanStart, daysLeftSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                daysLeftSpan.append(" left on your subscription.\nRenew your subscription now:")

                daysLeftLabel?.text = daysLeftSpan

                subscriptionButtonBlock?.visibility = View.VISIBLE
                
                legalTextView?.visibility = View.VISIBLE
                eulaPrivacyTextView?.visibility = View.VISIBLE
            } else {
                // With no day count, plan buttons appear only for a Play Store subscription whose
                // last known store is not Store.CLZ. Otherwise the subscribed layout shows just
                // the status and the manage link.
                if (currentSubscription.isSubscribedOnPlayStore && currentSubscription.serverLastKnownStore != Store.CLZ) {
                    dividerLine?.visibility = View.VISIBLE

                    changeSubscriptionLabel?.visibility = View.VISIBLE

                    // hideAll never touches this label, so it is hidden explicitly here.
                    chooseSubscriptionTextView?.visibility = View.GONE

                    subscriptionButtonBlock?.visibility = View.VISIBLE
                    
                    legalTextView?.visibility = View.VISIBLE
                    eulaPrivacyTextView?.visibility = View.VISIBLE
                }
            }

            // The manage link is shown in every subscribed case.
            manageSubscriptionLabel?.visibility = View.VISIBLE
        } else if (currentSubscription.isGrandfathered) {
            appStatusView?.visibility = View.VISIBLE

            grandfatheredBlock?.visibility = View.VISIBLE
            subscribeToTextView?.visibility = View.VISIBLE
            subscriptionGivesAccessTextView?.visibility = View.VISIBLE

            featureBulletsTextview?.visibility = View.VISIBLE

            // The premium list appears only when the subclass supplied at least one bullet.
            if (premiumBulletsTextview?.hasBullets() == true) {
                premiumBulletsTextview?.visibility = View.VISIBLE
            }
            
            expiredBlock.visibility = View.VISIBLE

            legalTextView?.visibility = View.VISIBLE
            eulaPrivacyTextView?.visibility = View.VISIBLE
        } else if (isInFreeMode) {
            freeModeHeaderBlock.visibility = View.VISIBLE
            freeModePurchaseBlock.visibility = View.VISIBLE
            
            // Shows "Logged in as" only when both the user name and the access token are
            // non-empty; otherwise it offers the login link.
            if (!TextUtils.isEmpty(prefs.clzUserName) && !TextUtils.isEmpty(prefs.getAccessToken())) {
                loggedInAsLabel?.visibility = View.VISIBLE
            } else {
                alreadyPaidLabel?.visibility = View.VISIBLE
            }

            legalTextView?.visibility = View.VISIBLE
            eulaPrivacyTextView?.visibility = View.VISIBLE
        } else {
            appStatusView?.visibility = View.VISIBLE
            
            expiredBlock.visibility = View.VISIBLE

            legalTextView?.visibility = View.VISIBLE
            eulaPrivacyTextView?.visibility = View.VISIBLE
        }

        // The status text is set only while the fragment has a context. Grandfathered and
        // free-mode licenses that are not expired also show "None".
        context?.apply {
            val textColorPrimary: Int = ThemeUtil.getTextColorPrimary(this)
            val unsubscribedTextColor: Int = ThemeUtil.getColorFromAttr(this, R.attr.themedUnsubscribedTextColor)

            if (currentSubscription.isSubscribed) {
                appStatusTextView?.text = "Subscribed"
                appStatusTextView?.setTextColor(textColorPrimary)
            } else if (currentSubscription.isExpired) {
                appStatusTextView?.text = "Expired"
                appStatusTextView?.setTextColor(unsubscribedTextColor)
            } else {
                appStatusTextView?.text = "None"
                appStatusTextView?.setTextColor(unsubscribedTextColor)
            }
        }

        // A missing base plan pricing phase shows "..." in place of the price.
        monthlySubscriptionButton?.setTitleText("Monthly")
        monthlySubscriptionButton?.setPriceText((getBasePlanPricingPhase(monthlyProduct1)?.formattedPrice ?: "...") + " / month")

        yearlySubscriptionButton?.setTitleText("Yearly")
        yearlySubscriptionButton?.setPriceText((getBasePlanPricingPhase(yearlyProduct1)?.formattedPrice ?: "...") + " / year")

        loggedInAsLabel?.text = "Logged in as: " + prefs.clzUserName

        // Stays null when the yearly currency code is missing or empty, or when setting the
        // currency fails. In that case both monthly-equivalent texts below are left out.
        var yearlyMonthlyCurrencyString: String? = null
        val yearlyCurrencyCode: String? = getBasePlanPricingPhase(yearlyProduct1)?.priceCurrencyCode
        if (yearlyCurrencyCode != null && yearlyCurrencyCode.isNotEmpty()) {
            val currency = Currency.getInstance(yearlyCurrencyCode)
            if (currency != null) {
                // Uses the device locale for layout and separators but the product's currency, so
                // the estimate matches the store price's currency.
                val currencyFormat: NumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault())
                try {
                    currencyFormat.currency = currency
                    // priceAmountMicros is divided by a million and then by 12. For example, 24000000 becomes
                    // 24.0 and then 2.0, which is formatted in the yearly currency for the default
                    // locale.
                    yearlyMonthlyCurrencyString = currencyFormat.format(((getBasePlanPricingPhase(yearlyProduct1)?.priceAmountMicros ?: 0L) / 1000000.0) / 12.0)
                } catch (e: UnsupportedOperationException) {
                    // setting some currencies on the format can fail; the monthly estimate is then left out
                }
            }
        }

        // Free-mode price lines are bold throughout, and the fallback is "...".
        val sbmonthly = SpannableStringBuilder()
        var spanStart: Int = sbmonthly.length
        sbmonthly.append((getBasePlanPricingPhase(monthlyProduct1)?.formattedPrice ?: "...") + " / month")
        sbmonthly.setSpan(StyleSpan(Typeface.BOLD), spanStart, sbmonthly.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        freeModeMonthlyPriceTextView.text = sbmonthly

        val sbyearly = SpannableStringBuilder()
        spanStart = sbyearly.length
        sbyearly.append((getBasePlanPricingPhase(yearlyProduct1)?.formattedPrice ?: "...") + " / year")
        sbyearly.setSpan(StyleSpan(Typeface.BOLD), spanStart, sbyearly.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The approximate monthly price for the yearly plan is added at 75 percent size after the
        // bold yearly price.
        if (yearlyMonthlyCurrencyString != null) {
            spanStart = sbyearly.length
            sbyearly.append("    (~$yearlyMonthlyCurrencyString / month)")
            sbyearly.setSpan(RelativeSizeSpan(.75f), spanStart, sbyearly.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        freeModeYearlyPriceTextView.text = sbyearly

        // Highlights the plan on the receipt. If neither flag is set, setIsActive is not called
        // and the buttons keep their earlier state.
        if (currentSubscription.receiptIsSubscribedMonthly) {
            monthlySubscriptionButton?.setIsActive(true)
            yearlySubscriptionButton?.setIsActive(false)
        } else if (currentSubscription.receiptIsSubscribedYearly) {
            monthlySubscriptionButton?.setIsActive(false)
            yearlySubscriptionButton?.setIsActive(true)
        }

        legalTextView?.text = BulletSpanner.addBulletSpans(inAppPurchaseBullets)
        
        // In the expired block only the price is bold, because " / month" is appended after the
        // span ends. The fallback here is "???".
        val expiredSbMonthly: SpannableStringBuilder = SpannableStringBuilder()
        var expiredSpanStart: Int = expiredSbMonthly.length
        expiredSbMonthly.append(getBasePlanPricingPhase(monthlyProduct1)?.formattedPrice ?: "???")
        expiredSbMonthly.setSpan(StyleSpan(Typeface.BOLD), expiredSpanStart, expiredSbMonthly.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        expiredSbMonthly.append(" / month")
        expiredMonthlyPriceTextView.text = expiredSbMonthly

        val expiredSbYearly = SpannableStringBuilder()
        expiredSpanStart = expiredSbYearly.length
        expiredSbYearly.append(getBasePlanPricingPhase(yearlyProduct1)?.formattedPrice ?: "???")
        expiredSbYearly.setSpan(StyleSpan(Typeface.BOLD), expiredSpanStart, expiredSbYearly.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        expiredSbYearly.append(" / year")
        // The monthly-equivalent line is written only when an estimate exists; otherwise it keeps
        // whatever text it already had.
        if (yearlyMonthlyCurrencyString != null && yearlyMonthlyCurrencyString.isNotEmpty()) {
            expiredYearlyMonthlyPriceTextView.text = "(" + yearlyMonthlyCurrencyString + " / month)"
        }
        expiredYearlyPriceTextView.text = expiredSbYearly
    }

    companion object {
        const val log: String = "IapFragment"
        
        /**
         * manageSubscriptionsText is linked as a whole. termsText and privacyText must appear,
         * ignoring case, inside eulaPrivacyText, or their link is not created.
         */
        const val manageSubscriptionsText: String = "Manage subscriptions"
        const val eulaPrivacyText: String = "For more information, please visit our Terms of Use and Privacy Policy"
        const val privacyText: String = "Privacy Policy"
        const val termsText: String = "Terms of Use"

        /**
         * Same value as the literal 3 that incrementInit compares numInit against.
         */
        const val totalInitSteps: Int = 3

        /**
         * Rendered as bullets in legalTextView by BulletSpanner. Every item except the last ends
         * with a newline, which separates the items.
         */
        val inAppPurchaseBullets = arrayOf(
            "The payment will be charged to your Google Account when you confirm the purchase.\n",
            "The subscription automatically renews unless auto-renew is turned off at least 24-hours before the end of the current period.\n",
            "Your account will be charged for renewal within 24-hours prior to the end of the current period. Automatic renewals will cost the same price you were originally charged for the subscription.\n",
            "You can manage your subscriptions and turn off auto-renewal by going to the 'Subscriptions' option in the left drawer menu of the Google Play Store app."
        )
    }
}
