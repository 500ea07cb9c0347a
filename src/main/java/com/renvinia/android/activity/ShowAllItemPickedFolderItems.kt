/*
 * Loads the folder at index into a folder-item controller: one data set, built from the filtered
 * root ids and the navigation steps, drives the items, the breadcrumb count and the backdrop, and
 * the load count drops last.
 */
package com.renvinia.android.activity

import com.renvinia.android.folder.Folder

internal suspend fun MainLayoutActivity.onShowAllItemPickedFolderItems(
    currentFolders: List<Folder>,
    newNavigationState: NavigationState,
    newFolderItemFragment: FolderItemController,
    index: Int,
    manager: MainLayoutActivity.PhoneLayoutManager
) {
    val folderItemDataSetForFilter = folderedCollectiblesCache.getFolderItemDataSetFor(
        getRootCollectibleIdSet(currentDatabaseFilter).collectibleIds,
        currentFolders, newNavigationState.navigationSteps,
        prefs.sortingIgnoreLookUpItemSortNames
    )
    newFolderItemFragment.setFolderItems(
        currentFolders[index],
        folderItemDataSetForFilter
    )
    // The edit button shows only when pick-list info for this folder is non-null.
    newFolderItemFragment.setEditLookUpItemButtonVisible(
        (pickListInfoProvider.managePickListInfoForFolder(currentFolders[index]) != null))
    newFolderItemFragment.setBreadCrumbData(
        manager.generateBreadCrumbLabelsForFragment(
            newFolderItemFragment.fragment,
            currentFolders, folderItemDataSetForFilter.folderItems.size
        )
    )
    // With backdrops off, null is passed in place of a random backdrop.
    if (!prefs.getShowBackdropOnList()) {
        manager.updateBackdrop(null)
    } else {
        val backdrop = getRandomBackdropForCollectibleIds(folderItemDataSetForFilter.collectibleIds)
        manager.updateBackdrop(backdrop)
    }
    decreaseLoadCount()
}
