/*
 * Handles picking the show-all item, either at the root or inside a folder item controller. Both
 * functions ask the foldered cache for a data set built from the root collectible ids under the
 * current database filter, the folder list and the navigation steps. They then load its
 * collectible ids into the list, select the first collectible and set the backdrop from it. The
 * controller variant also pushes the data set, pick-list button state, highlight and breadcrumb
 * into the controller. Every return path lowers the load count exactly once.
 */
package com.renvinia.android.activity

import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResult
import com.renvinia.android.folder.Folder
import gnu.trove.list.TIntList

// Loads the collectibles for the whole folder list of the activity, without touching a folder item controller.
suspend fun MainLayoutActivity.TabletLayoutManager.onShowAllItemPickedAtRoot(activity: MainLayoutActivity, newNavigationState: NavigationState) {
    val cache = activity.folderedCollectiblesCache
    val databaseFilter: DatabaseFilter? = activity.currentDatabaseFilter
    val rootIds: TIntList = activity.getRootCollectibleIdSet(databaseFilter).collectibleIds
    // This uses activity.folders rather than a passed-in list, so the data set always comes from
    // the activity's own folder list.
    val result = cache.getFolderItemDataSetFor(
        rootIds,
        activity.folders,
        newNavigationState.getNavigationSteps(),
        activity.prefs.sortingIgnoreLookUpItemSortNames
    )
    loadAllCollectiblesInList(result.getCollectibleIds(), newNavigationState)

    val collectibles: List<PartialResult>? = activity.listFragment.getCollectibles()
    // A null or empty list skips selection and all backdrop changes, leaving both backdrops as
    // they were.
    if (collectibles != null && !collectibles.isEmpty()) {
        scrollAndSelect(activity.listFragment, 0, collectibles)

        if (!activity.prefs.getShowBackdropOnList() && activity.prefs.getShowBackdropBehindDetails()) {
            val url: String? = activity.getBackdropUrlFor(null, null, listOf(collectibles.get(0)))
            updateBackdrop(url)
            activity.decreaseLoadCount()
            return
        }
        // This point is reached when list backdrops are on, whatever the details setting, or when
        // both are off. For example, with both off the list backdrop is cleared with null.
        if (activity.prefs.getShowBackdropOnList()) {
            val url: String? = activity.getBackdropUrlFor(null, null, listOf(collectibles.get(0)))
            activity.updateListBackdrop(url)
        }
        else {
            activity.updateListBackdrop(null)
        }
    }

    activity.decreaseLoadCount()
}

/**
 * newFolderControllerIndex must be a valid position in currentFolders, since it picks the folder
 * handed to the controller and checked for pick-list info.
 */
suspend fun MainLayoutActivity.TabletLayoutManager.onShowAllItemPicked(activity: MainLayoutActivity, currentFolders: List<Folder>, newNavigationState: NavigationState, newFolderItemFragment: FolderItemController, newFolderControllerIndex: Int) {
    val cache = activity.folderedCollectiblesCache
    val databaseFilter: DatabaseFilter? = activity.currentDatabaseFilter
    val rootIds: TIntList = activity.getRootCollectibleIdSet(databaseFilter).collectibleIds
    val result = cache.getFolderItemDataSetFor(
        rootIds,
        currentFolders,
        newNavigationState.getNavigationSteps(),
        activity.prefs.sortingIgnoreLookUpItemSortNames
    )
    newFolderItemFragment.setFolderItems(currentFolders.get(
        newFolderControllerIndex
    ), result)

    newFolderItemFragment.setEditLookUpItemButtonVisible(activity.pickListInfoProvider.managePickListInfoForFolder(currentFolders.get(
        newFolderControllerIndex
    )) != null)
    newFolderItemFragment.highlightShowAllItem(false, true)
    // The breadcrumb gets the number of folder items in the new data set as its count.
    newFolderItemFragment.setBreadCrumbData(generateBreadCrumbLabelForFolderList(newFolderItemFragment.getFragment(), currentFolders, result.getFolderItems().size))
    loadAllCollectiblesInList(result.getCollectibleIds(), newNavigationState)

    val collectibles: List<PartialResult>? = activity.listFragment.getCollectibles()
    if (collectibles != null && !collectibles.isEmpty()) {
        scrollAndSelect(activity.listFragment, 0, collectibles)

        if (!activity.prefs.getShowBackdropOnList() && activity.prefs.getShowBackdropBehindDetails()) {
            val url: String? = activity.getBackdropUrlFor(null, null, listOf(collectibles.get(0)))
            updateBackdrop(url)
            activity.decreaseLoadCount()
            return
        }
        if (activity.prefs.getShowBackdropOnList()) {
            val url: String? = activity.getBackdropUrlFor(null, null, listOf(collectibles.get(0)))
            activity.updateListBackdrop(url)
        }
        else {
            activity.updateListBackdrop(null)
        }
    }

    activity.decreaseLoadCount()
}
