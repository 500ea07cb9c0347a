/*
 * Fills a folder-item controller for the folder at index: it computes the item data set once, from
 * the filtered root ids and the navigation steps, then uses it for the items, the breadcrumb count
 * and the backdrop before lowering the load count.
 */
package com.renvinia.android.activity

import com.renvinia.android.folder.Folder

internal suspend fun MainLayoutActivity.onFolderItemPickedLoad(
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
    // index must be within currentFolders, or this lookup throws.
    newFolderItemFragment.setFolderItems(
        currentFolders[index],
        folderItemDataSetForFilter
    )
    newFolderItemFragment.setEditLookUpItemButtonVisible(
        (pickListInfoProvider.managePickListInfoForFolder(currentFolders[index]) != null))
    newFolderItemFragment.setBreadCrumbData(
        manager.generateBreadCrumbLabelsForFragment(
            newFolderItemFragment.fragment,
            currentFolders, folderItemDataSetForFilter.folderItems.size
        )
    )
    if (!prefs.getShowBackdropOnList()) {
        manager.updateBackdrop(null)
    } else {
        val backdrop = getRandomBackdropForCollectibleIds(folderItemDataSetForFilter.collectibleIds)
        manager.updateBackdrop(backdrop)
    }
    // The count is only decremented here, so the caller must have raised the load count
    // beforehand.
    decreaseLoadCount()
}
