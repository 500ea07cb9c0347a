/*
 * Shows a trial screen offering monthly and yearly subscription trials, plus a login path for
 * people who already subscribe. Product details come from the base class as monthlyProduct and
 * yearlyProduct, and refreshContent writes their prices onto the buttons. A purchase or a login
 * ends in an iapHelper license check, and the result picks which host-set callback fires. The
 * loading indicator belongs to the host TrialActivity, which is captured in onViewCreated, so
 * loading calls made before that do nothing.
 */
package com.renvinia.android.iap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.renvinia.R
import com.renvinia.android.fragment.AccountDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.util.LoginResponse

abstract class TrialFragment : BaseIapFragment() {

    /**
     * Set by the host; if a callback is left null, its event is ignored. Each fires only after a
     * license check has returned.
     */
    var didStartTrialListener : (() -> Unit)? = null
    var didLoginListener : (() -> Unit)? = null
    var didFindGrandfathered : (() -> Unit)? = null
    var trialActivity : TrialActivity? = null
    /**
     * Latest license from iapHelper, returned by getCurrentLicense; null until the first check
     * completes.
     */
    var license : License? = null

    /**
     * Each view is looked up once; if read before the view exists, the lazy keeps that null for
     * good.
     */
    private val startTrialTextView: TextView? by lazy { view?.findViewById(R.id.startTrialTextView) }
    private val startMonthlyTrialButton : TrialScreenButton? by lazy { view?.findViewById(R.id.startMonthlyTrialButton) }
    private val startYearlyTrialButton : TrialScreenButton? by lazy { view?.findViewById(R.id.startYearlyTrialButton) }
    private val alreadyASubscriberTextView: TextView? by lazy { view?.findViewById(R.id.alreadyASubscriberTextView) }
    private val alreadySubscriberButton: Button? by lazy { view?.findViewById(R.id.alreadySubscribedButton) }

    private val loginListener = object : AccountDialogFragment.AccountDialogFragmentListener {
        override fun didLoginSuccessfully(accountDialogFragment: AccountDialogFragment, loginResponse: LoginResponse) {
            accountDialogFragment.dismiss()
            trialActivity?.showLoading()
            // Subscribed is tested before grandfathered, so a license with both flags fires only
            // didLoginListener; if neither flag is set, only a notice dialog appears.
            iapHelper.checkLicense(true) { license->
                hideLoading()
                if (license.isSubscribed) {
                    didLoginListener?.invoke()
                } else {
                    if (license.isGrandfathered) {
                        didFindGrandfathered?.invoke()
                    } else {
                        ThreeButtonDialogFragment.newInstance("Login","Successfully logged in, no active subscription found.").show(childFragmentManager)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_trial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe cast: with any other host activity, trialActivity stays null and the loading calls
        // have no effect.
        trialActivity = (activity as? TrialActivity)

        startTrialTextView?.text = "Start your 7-day free trial:"
        startMonthlyTrialButton?.setTopText("7 days free, then")
        startYearlyTrialButton?.setTopText("7 days free, then")
        alreadyASubscriberTextView?.text = "Already a subscriber?"
        startMonthlyTrialButton?.setOnClickListener {
            // A tap before product details arrive does nothing, because let skips a null product.
            monthlyProduct?.let {
                startTrialWith(it)
            }
        }
        startYearlyTrialButton?.setOnClickListener {
            yearlyProduct?.let {
                startTrialWith(it)
            }
        }
        alreadySubscriberButton?.text = "Log in with your CLZ Account"
        alreadySubscriberButton?.setOnClickListener {
            // The dialog skips sign-up so it offers only login, and it reports success to
            // loginListener.
            val frag = injector.getInstance(AccountDialogFragment::class.java)
            frag.setSkipSignUp(true)
            frag.setAccountDialogFragmentListener(loginListener)
            frag.showNow(childFragmentManager, FRAGMENT_TAG_ACCOUNT_DIALOG)
        }
        // Only stores the result; no callback fires from this first check.
        iapHelper.checkLicense(false) {
            license = it
        }
    }

    private fun startTrialWith(details: SkuDetails) {
        trialActivity?.showLoading()
        activity?.let {
            iapHelper.buyIapProduct(it, details) { response ->
                if (response.isError) {
                    hideLoading()
                    if (response.shouldShowErrorDialog()) {
                        ThreeButtonDialogFragment.newInstance("Error",response.responseMessage).show(childFragmentManager)
                    }
                } else {
                    iapHelper.checkLicense(true) {
                        license = it
                        hideLoading()
                        didStartTrialListener?.invoke()
                    }
                }
            }
        }
    }

    override fun refreshContent() {
        // Loading stays visible until both products are known; until then each missing price reads
        // "..." (e.g. "... / month").
        if (monthlyProduct != null && yearlyProduct != null) {
            hideLoading()
        }
        startMonthlyTrialButton?.setBottomText((monthlyProduct?.price ?: "...") + " / month")
        startYearlyTrialButton?.setBottomText((yearlyProduct?.price ?: "...") + " / year")
    }

    override fun getCurrentLicense(): License? {
        return license
    }

    override fun showLoading() {
        trialActivity?.showLoading()
    }

    override fun hideLoading() {
        trialActivity?.hideLoading()
    }

    companion object {
        const val FRAGMENT_TAG_ACCOUNT_DIALOG = "FRAGMENT_TAG_ACCOUNT_DIALOG"
    }

}
