/*
 * Prepares the edit screen after creation. On a fresh start it decides whether the UDF tab shows.
 * It then gives every edit fragment the shared listener and prefill data, and builds the tabs for
 * the current mode. EDIT mode fetches the collectible and loads it into the fragments once.
 * ADD_MANUALLY flags every fragment and picks tabs from addOptionIndex. Last, the pager returns to
 * the stored tab.
 */
package com.renvinia.android.edit

import android.os.Bundle
import com.renvinia.android.util.showUdfTabInEditScreen

internal suspend fun EditActivity.loadInitialState(savedInstanceState: Bundle?) {
    // This is skipped when saved state is restored, so the earlier shouldShowEditUdfFragment value
    // is left unchanged.
    if (savedInstanceState == null) {
        val udfDefinitions = database.helper.getUdfDefinitions()
        viewModel.shouldShowEditUdfFragment = prefs.showUdfTabInEditScreen || udfDefinitions.isNotEmpty()
    }

    for (f in allEditFragments) {
        f.editFragmentListener = editFragmentListener
        f.editPrefillValues = viewModel.editPrefillValues
        f.setPrefillData(prefillData)
    }

    when (viewModel.editMode) {
        EditActivity.EditMode.EDIT -> {
            currentCollectible = fetchCollectibleFromDatabase()
            // The !! throws if the fetch returned null.
            currentEditTabs = getEditFragmentsForCollectible(currentCollectible!!)
            adapter.setNewEditTabs(currentEditTabs)
            equalizeTabWidths(tabLayout)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            updateActionbarTitle()

            // The flag keeps later calls from loading the collectible into the fragments a second
            // time.
            if (!viewModel.didLoadInitially) {
                loadCollectibleInEditFragment()
                viewModel.didLoadInitially = true
            }
        }
        EditActivity.EditMode.ADD_MANUALLY -> {
            for (f in allEditFragments) {
                f.inAddManuallyMode = true
            }
            currentEditTabs = getEditFragmentsForAddIndex(viewModel.addOptionIndex)
            adapter.setNewEditTabs(currentEditTabs)
            equalizeTabWidths(tabLayout)
            updateActionbarTitle()

            viewModel.didLoadInitially = true
        }
        else -> {}
    }

    // With false, the pager jumps straight to the saved tab without a scroll animation.
    viewPager.setCurrentItem(viewModel.viewPagerIndex, false)
}
