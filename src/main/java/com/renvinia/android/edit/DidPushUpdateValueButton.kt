/*
 * Loads a value for the given clzId in a coroutine tied to the fragment's lifecycle, with a
 * loading state on the value edit while it waits, then puts the result into that edit or shows an
 * error dialog.
 */
package com.renvinia.android.edit

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.NetworkResult
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.main.ValueUpdaterBooks
import com.renvinia.android.showSafely
import kotlinx.coroutines.launch

fun EditValueFragment.didPushUpdateValueButton(clzId: String, context: Context) {
    lifecycleScope.launch {
        coreValueEdit.showLoading(true)
        val valueResult = ValueUpdaterBooks.getValueForClzId(clzId, context, iapHelper, prefs, appConstants)
        when (valueResult) {
            is NetworkResult.Error -> {
                // If the error carries no message, the dialog body is an empty string.
                ThreeButtonDialogFragment.newInstance(
                    "Error",
                    valueResult.message ?: ""
                ).showSafely(childFragmentManager)
            }
            is NetworkResult.Success -> coreValueEdit.value = valueResult.data
        }
        // This runs after either branch, so the loading state is cleared on success and on failure
        // alike.
        coreValueEdit.showLoading(false)
    }
}
