/*
 * Cancels the add-search-results service when the user cancels its progress dialog; when no
 * service is given, cancelling does nothing.
 */
package com.renvinia.android.activity

import com.renvinia.android.add.AddSearchResultsService
import com.renvinia.android.fragment.DeterminateProgressDialogFragment

class StartAddingCancelListener constructor(private val addSearchResultsService: AddSearchResultsService?) :
  DeterminateProgressDialogFragment.OnCancelListener {
  override fun onProgressFragmentCancel(progressDialog: DeterminateProgressDialogFragment) {
    addSearchResultsService?.cancel()
  }
}
