/*
 * Folders collectibles by an integer column. The database helper groups the ids and sorts the
 * value items in the order sortAscending gives, and this class then renames the none item.
 */
package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.folderCollectiblesInteger
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * One folder item per distinct non-zero value of an integer column. Collectibles with 0 go to
 * the none item, shown under noneDisplayName (e.g. "Unrated").
 */
class DBFieldIntegerFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderItemNamePlural: String,
    val columnName: String,
    val sortAscending: Boolean,
    val noneDisplayName: String
) : Folder(folderIdentifier, folderTitle, folderItemNamePlural) {

    override fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        displaySortNames: Boolean,
        collectibleIds: TIntList,
        folderStack: List<Folder>,
        navigationStack: List<NavigationStep>,
        continuation: Continuation<in FolderDataSet>
    ): Any? = suspend {
        val dataSet = database.helper.folderCollectiblesInteger(collectibleIds, this.columnName, this.sortAscending)
        // A new none item replaces the helper's, so it shows noneDisplayName with an empty sort
        // name. The helper's collectible ids are copied over only when the helper returned a none
        // item.
        val noneFolderItem = FolderItem(this.noneDisplayName, "")
        dataSet.noneFolderItem?.let { noneFolderItem.collectibleIds = it.collectibleIds }
        // The sections and the full id list pass through unchanged.
        FolderDataSet(noneFolderItem, dataSet.folderItemSectionSet, dataSet.collectibleIds)
    }.startCoroutineUninterceptedOrReturn(continuation)
}
