/*
 * Fills a folder item controller for the picked folder and refreshes the collectible list to
 * match. It passes three things to the foldered cache: the root collectible ids under the current
 * database filter, the folder list and the navigation steps. The resulting data set feeds both the
 * controller and loadAllCollectiblesInList. The first collectible in the list is then selected and
 * decides the backdrop, and the load count is lowered once on every way out.
 */
package com.renvinia.android.activity

import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResult
import com.renvinia.android.folder.Folder
import gnu.trove.list.TIntList

suspend fun MainLayoutActivity.TabletLayoutManager.onFolderItemPicked(activity: MainLayoutActivity, currentFolders: List<Folder>, newNavigationState: NavigationState, newFolderItemFragment: FolderItemController, index: Int) {
    val folderedCache: MainLayoutActivity.FolderedCollectiblesCache = activity.folderedCollectiblesCache
    val currentDatabaseFilter: DatabaseFilter? = activity.currentDatabaseFilter
    val rootCollectibleIds: TIntList = activity.getRootCollectibleIdSet(currentDatabaseFilter).collectibleIds
    val navigationSteps: List<NavigationStep> = newNavigationState.getNavigationSteps()
    val ignoreLookUpsWhenSorting: Boolean = activity.prefs.sortingIgnoreLookUpItemSortNames
    val folderItems: Folder.FolderDataSet =
        folderedCache.getFolderItemDataSetFor(rootCollectibleIds, currentFolders, navigationSteps, ignoreLookUpsWhenSorting)
    // index must be a valid position in currentFolders, because the same folder is also looked up
    // for the pick-list check below.
    newFolderItemFragment.setFolderItems(currentFolders.get(index), folderItems)

    newFolderItemFragment.setEditLookUpItemButtonVisible(activity.pickListInfoProvider.managePickListInfoForFolder(currentFolders.get(index)) != null)
    newFolderItemFragment.highlightShowAllItem(false, true)
    newFolderItemFragment.setBreadCrumbData(generateBreadCrumbLabelForFolderList(newFolderItemFragment.getFragment(), currentFolders, folderItems.getFolderItems().size))
    loadAllCollectiblesInList(folderItems.getCollectibleIds(), newNavigationState)

    val collectibles: List<PartialResult>? = activity.listFragment.getCollectibles()
    if (collectibles != null && !collectibles.isEmpty()) {
        scrollAndSelect(activity.listFragment, 0, collectibles)

        // When only the details backdrop is enabled, the first collectible's backdrop goes behind
        // the details and the function returns before the list backdrop is touched.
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
