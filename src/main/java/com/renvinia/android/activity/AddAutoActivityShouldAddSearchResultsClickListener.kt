/*
 * When the user confirms the free-trial warning dialog, this adds the search results anyway, using
 * the list, add mode and options captured when the dialog was built.
 */
package com.renvinia.android.activity

import com.renvinia.android.CoreSearchResult
import com.renvinia.android.add.AddSearchResultsServiceOptions
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.ThreeButtonDialogFragment

class AddAutoActivityShouldAddSearchResultsClickListener(
    private val activity: AddAutoActivity,
    private val coreSearchResults: List<CoreSearchResult>,
    private val addMode: CollectionStatus,
    private val options: AddSearchResultsServiceOptions
) : ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
    override fun onPositiveButtonClicked(fragment: ThreeButtonDialogFragment) {
        // This call takes results, mode and options in that order, which differs from the order
        // shouldAddSearchResults takes them.
        activity.addSearchResults(coreSearchResults, addMode, options)
    }
}
