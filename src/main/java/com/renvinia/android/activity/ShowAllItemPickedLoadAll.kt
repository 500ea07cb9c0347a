/*
 * Builds the folder item data set for the current filter and navigation steps, passes only its
 * collectible ids to the manager to load the whole list, then lowers the load count.
 */
package com.renvinia.android.activity

import com.renvinia.android.folder.Folder

internal suspend fun MainLayoutActivity.onShowAllItemPickedLoadAll(
    currentFolders: List<Folder>,
    newNavigationState: NavigationState,
    manager: MainLayoutActivity.PhoneLayoutManager
) {
    val dataset = folderedCollectiblesCache.getFolderItemDataSetFor(
        getRootCollectibleIdSet(currentDatabaseFilter).collectibleIds,
        currentFolders, newNavigationState.navigationSteps,
        prefs.sortingIgnoreLookUpItemSortNames
    )
    manager.loadAllCollectiblesInList(
        dataset.collectibleIds,
        newNavigationState
    )
    decreaseLoadCount()
}
