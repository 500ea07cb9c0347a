package com.renvinia.android.activity

import androidx.appcompat.app.AppCompatActivity
import com.renvinia.android.fragment.LoadingFragment

/**
 * Base of the app's activities. Services are reached through CLZApplication.instance; nothing is
 * injected here, because the RoboGuice module is never installed.
 */
abstract class RoboORMSherlockActivity : AppCompatActivity() {

    /** Overridden by activities shown as a dialog on large screens. */
    open val isDialogActivity: Boolean get() = false

    fun showIndeterminateLoadingDialog() {
        if (supportFragmentManager.findFragmentByTag(LOADING_DIALOG_TAG) == null && !supportFragmentManager.isStateSaved) {
            LoadingFragment().show(supportFragmentManager, LOADING_DIALOG_TAG)
        }
    }

    val isShowingIndeterminateLoadingDialog: Boolean
        get() = supportFragmentManager.findFragmentByTag(LOADING_DIALOG_TAG) != null

    fun hideIndeterminateLoadingDialog() {
        (supportFragmentManager.findFragmentByTag(LOADING_DIALOG_TAG) as? LoadingFragment)?.dismissAllowingStateLoss()
    }

    companion object {
        private const val LOADING_DIALOG_TAG = "INDETERMINATE_LOADING_DIALOG"
    }
}
