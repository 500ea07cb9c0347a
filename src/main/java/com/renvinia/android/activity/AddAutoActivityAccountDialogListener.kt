/*
 * Closes the account dialog fragment as soon as it reports a successful login.
 */
package com.renvinia.android.activity

import com.renvinia.android.fragment.AccountDialogFragment
import com.renvinia.android.util.CLZResponse

class AddAutoActivityAccountDialogListener: AccountDialogFragment.AccountDialogFragmentListener {

    override fun didLoginSuccessfully(fragment: AccountDialogFragment, response: CLZResponse) {
        fragment.dismiss()
    }
}
