/*
 * Handles a scanned barcode by closing the scan pop-up, putting the barcode into the search view
 * and saved search string, and clearing look-up filters. It then counts the matching root
 * collectibles in a coroutine. Zero matches shows a toast. One match focuses that collectible and
 * selects it for detail. Several matches reset navigation to "all" at each folder level. Every
 * branch ends by refreshing all fragments.
 */
package com.renvinia.android.activity

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.util.setNavigationState
import com.renvinia.android.view.CLZSearchView
import kotlinx.coroutines.launch

internal class BarcodeScanListener(
        private val searchView: CLZSearchView,
        private val activity: MainLayoutActivity) : BarcodeScanPopUpFragment.Listener {

    override fun didScanBarcode(popUpFragment: BarcodeScanPopUpFragment, barcode: String) {

        popUpFragment.dismiss()

        searchView.setQuery(barcode)

        activity.prefs.savedSearchString = barcode
        activity.clearLookUpItemFilters()

        // The lookup runs in the activity's lifecycle scope, so it is cancelled if the activity is
        // destroyed before it finishes.
        activity.lifecycleScope.launch {
            val rootCollectibleIDSet = activity.getRootCollectibleIdSet(activity.currentDatabaseFilter)

            val count = rootCollectibleIDSet.collectibleIds.size()

            if (count == 0) {
                Toast.makeText(activity, "No results found", Toast.LENGTH_SHORT).show()
                activity.refreshAllFragments()
            } else if (count == 1) {
                // With exactly one match, index 0 is the only ID in the set.
                val collectibleID = rootCollectibleIDSet.collectibleIds[0]
                activity.layoutManager.findCollectibleAndSetCurrentFolderItem(collectibleID)

                val prefs = activity.prefs
                // The same ID is stored as both the focused and the detail selection, so list
                // focus and detail view show the same collectible.
                prefs.focusedCollectibleUniqueID = collectibleID
                prefs.selectedCollectibleIDForDetail = collectibleID

                activity.layoutManager.doDingen(null, AnimationDirection.STATIC)
                activity.refreshAllFragments()
            } else {
                val folderList = activity.folders
                if (folderList.isNotEmpty()) {
                    // Select "all" at every folder level
                    var navState = NavigationState.empty
                    // Starting from an empty state, all-selected steps are appended until the step
                    // count reaches the folder count. For example, three folder levels end with
                    // three steps.
                    while (navState.navigationSteps.size < folderList.size) {
                        val selectAllState = navState.stateWithAppendedAllSelected()
                        navState = selectAllState
                    }
                    activity.prefs.setNavigationState(navState)
                } else {
                    activity.prefs.setNavigationState(NavigationState.empty)
                }

                activity.layoutManager.doDingen(null, AnimationDirection.STATIC)
                activity.refreshAllFragments()
            }
        }
    }
}
