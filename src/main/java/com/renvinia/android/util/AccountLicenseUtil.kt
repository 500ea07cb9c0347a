package com.renvinia.android.util

import androidx.fragment.app.FragmentManager
import com.renvinia.android.fragment.AccountDialogFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.showSafely

/**
 * Shows the account dialogs that license checks lead to. The host supplies the fragment manager
 * the dialogs are shown in.
 */
abstract class AccountLicenseUtil {

    abstract fun getFragmentManager(): FragmentManager

    /**
     * Tells the user the stored password is no longer accepted and offers the login dialog.
     */
    fun showInvalidPasswordDialog() {
        val fragmentManager = getFragmentManager()
        if (fragmentManager.isStateSaved) return

        val dialog = ThreeButtonDialogFragment.newInstance(
            "Invalid password",
            "The password for your account is no longer valid. Please log in again.",
            "Log in",
            null,
            "Cancel",
            object : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
                override fun onPositiveButtonClicked(threeButtonDialogFragment: ThreeButtonDialogFragment) {
                    AccountDialogFragment().showSafely(getFragmentManager(), FRAGMENT_TAG_ACCOUNT_DIALOG)
                }
            }
        )
        dialog.showSafely(fragmentManager, FRAGMENT_TAG_INVALID_PASSWORD)
    }

    companion object {
        private const val FRAGMENT_TAG_INVALID_PASSWORD = "FRAGMENT_TAG_INVALID_PASSWORD"
        private const val FRAGMENT_TAG_ACCOUNT_DIALOG = "FRAGMENT_TAG_ACCOUNT_DIALOG"
    }
}
