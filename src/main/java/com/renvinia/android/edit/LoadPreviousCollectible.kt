/*
 * Switches the edit screen to the fetched collectible and rebuilds its tabs. It restores the given
 * page, refreshes the menu, and marks changes as saved.
 */
package com.renvinia.android.edit

suspend fun EditActivity.loadPreviousCollectible(lastPage: Int) {
    currentCollectible = fetchCollectibleFromDatabase()
    // The !! throws if the fetch returns null.
    currentEditTabs = getEditFragmentsForCollectible(currentCollectible!!)
    adapter.setNewEditTabs(currentEditTabs)
    equalizeTabWidths(tabLayout)
    loadCollectibleInEditFragment()

    viewPager.post {
        viewPager.currentItem = lastPage
        coordinatorLayout.invalidate()
    }

    supportInvalidateOptionsMenu()

    viewModel.hasSavedChanges = true
    saveActivityResult()
    updateActionbarTitle()
    temporarilyDisableMenu()
}
