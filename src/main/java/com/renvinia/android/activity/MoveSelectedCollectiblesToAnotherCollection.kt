/*
 * Checks whether the selected collectibles may be moved, then either shows a "Cannot move items"
 * dialog or opens the move-to-collection dialog. The partial records are loaded in the current
 * collection's saved sort order, and the same list is used for both the check and the dialog.
 */
package com.renvinia.android.activity

import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.License
import com.renvinia.android.showSafely
import gnu.trove.list.TIntList

suspend fun MainLayoutActivity.moveSelectedCollectiblesToAnotherCollection(selectedCollectibles: TIntList, license: License) {
    val helper = database.helper

    val allSubCollections = helper.getSubCollections()

    val collection = allSubCollections.firstOrNull { prefs.currentCollectionHash == it.hash }

    // When no sub-collection matches the current hash, type id 0 picks the saved sort config.
    val collectionTypeID = collection?.collectionTypeId ?: 0

    val sortOptionConfig = prefs.getSavedSortOptionConfig(collectionTypeID)

    val list = helper.getPartialResultsForCollectibleIds(selectedCollectibles, sortOptionConfig, license)

    // A non-null message refuses the move; null lets the move dialog open.
    val errorMessage = canMoveCollectiblesToOtherCollectionErrorMessage(list)

    if (errorMessage != null) {
        val fragment = ThreeButtonDialogFragment.newInstance("Cannot move items", errorMessage)

        fragment.showSafely(supportFragmentManager)
    } else {
        val newFragment = getNewMoveToAnotherCollectionFragment(list)

        newFragment.sourceCollectionHash = prefs.currentCollectionHash
        newFragment.collectibles = list
        // On dismissal, selection mode ends and the screens and data sets refresh before the
        // layout manager learns which ids were moved.
        newFragment.setOnDismissListener {
            endSelectionMode()
            refreshAllFragments()
            invalidateDataSets()
            refreshRoot()
            layoutManager.didMoveCollectiblesToOtherCollection(selectedCollectibles)
        }
        newFragment.show(supportFragmentManager, "FRAGMENT_TAG_MOVE_TO_ANOTHER_COLLECTION")
    }
}
