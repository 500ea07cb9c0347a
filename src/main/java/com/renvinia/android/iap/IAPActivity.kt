/*
 * Hosts a subscription screen that shows a purchase fragment chosen by each subclass and reports
 * back whether the user subscribed. Callers launch it through Contract, which names the concrete
 * activity class and passes a skip-trial flag. onCreate either reuses the tagged fragment or adds
 * a new one, and then hands it that flag. The fragment is expected to call showLoading and
 * hideLoading around work, and putDidSubscribeActivityResult on success. Back presses are ignored
 * while the loading dialog is visible.
 */
package com.renvinia.android.iap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.commit
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

abstract class IAPActivity : DialogWhenLargeActivity() {

    companion object {
        const val ACTIVITY_REQUEST_CODE = 3813

        private const val FRAGMENT_TAG_IAP = "FRAGMENT_TAG_IAP"
        private const val INTENT_EXTRA_SKIP_TRIAL = "INTENT_EXTRA_SKIP_TRIAL"
        private const val RESULT_EXTRA_DID_SUBSCRIBE = "RESULT_EXTRA_DID_SUBSCRIBE"
        const val RESULT_EXTRA_DID_FIND_GRANDFATHER = "RESULT_EXTRA_DID_FIND_GRANDFATHER"
        const val RESULT_EXTRA_DID_LOGIN = "RESULT_EXTRA_DID_LOGIN"
    }

    /**
     * The result is false whenever the returned intent or its extra is missing, so a cancelled
     * launch with no data reads as "not subscribed".
     */
    class Contract : ActivityResultContract<IapActivityInput, Boolean>() {
        override fun createIntent(context: Context, input: IapActivityInput): Intent {
            val intent = Intent(context, input.iapActivityClass)
            intent.putExtra(INTENT_EXTRA_SKIP_TRIAL, input.skipTrial)
            return intent
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
            // resultCode is ignored, so only the boolean extra decides the outcome.
            return intent?.getBooleanExtra(RESULT_EXTRA_DID_SUBSCRIBE, false) ?: false
        }
    }

    private lateinit var iapHelper: IapHelper
    private lateinit var prefs: Prefs
    private lateinit var appConstants: AppConstants

    private var mIapFragment: IapFragment? = null

    private val toolbar: Toolbar? by lazy {
        findViewById(R.id.toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These are assigned before super.onCreate, so they are set before any base-class creation
        // code runs.
        iapHelper = CLZApplication.instance.iapHelper
        prefs = CLZApplication.instance.prefs
        appConstants = CLZApplication.instance.appConstants

        super.onCreate(savedInstanceState)

        // The callback consumes the press while loading. Otherwise it disables itself for one
        // dispatch so the press reaches the next handler, usually the default finish, instead of
        // re-entering this callback. Then it enables itself again.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (!this@IAPActivity.isShowingIndeterminateLoadingDialog) {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })

        setContentView(R.layout.activity_iap)

        toolbar?.let {
            setSupportActionBar(it)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Subscription"

        // After recreation the fragment manager restores the tagged fragment. Adding one only when
        // none is found avoids stacking duplicates.
        val baseFragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_IAP)
        mIapFragment = baseFragment as? IapFragment
        if (mIapFragment == null) {
            mIapFragment = getNewIapFragment()
            mIapFragment?.let { iapFragment ->
                supportFragmentManager.commit {
                    add(R.id.layout_mainpanel, iapFragment, FRAGMENT_TAG_IAP)
                }
            }
        }

        // This is applied on every creation, including to a reused fragment. A missing extra means
        // false.
        val shouldSkipTrial = intent?.getBooleanExtra(INTENT_EXTRA_SKIP_TRIAL, false) ?: false
        mIapFragment?.shouldSkipTrial = shouldSkipTrial

        val layout = findViewById<View>(R.id.coordinatorLayout)!!
        // The top padding is the system bar inset plus the view's initial top padding, for example
        // 24 + 8 = 32.
        layout.doOnApplyWindowInsetsPadding { view, windowInsets, initialPadding ->
            val topPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top +
                    initialPadding.top

            view.updatePadding(top = topPadding)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            // The Up arrow goes through the dispatcher, so it gets the same loading-dialog guard
            // as the back key.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * This only sets RESULT_OK with the extra that Contract.parseResult reads. It does not finish
     * the activity.
     */
    fun putDidSubscribeActivityResult() {
        val intent = Intent()
        intent.putExtra(RESULT_EXTRA_DID_SUBSCRIBE, true)
        setResult(Activity.RESULT_OK, intent)
    }

    fun hideLoading() {
        hideIndeterminateLoadingDialog()
    }

    fun showLoading() {
        showIndeterminateLoadingDialog()
    }

    /**
     * This is called only when no fragment with FRAGMENT_TAG_IAP already exists.
     */
    abstract fun getNewIapFragment(): IapFragment
}
