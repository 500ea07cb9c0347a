/*
 * Splits collectibles into Yes and No folders by their value in the udfNumber table for one field
 * definition. Ids are queried in batches, and UdfFolderBooleanCursorLooper hands each row to
 * addCollectibleByBoolean, which fills the two shared FolderItem objects. Only folders that
 * received at least one collectible are returned, ordered by sort title, with no none folder.
 */
package com.renvinia.android.database

import android.util.Log
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList

suspend fun DatabaseHelper.udfFolderBoolean(
    ids: TIntList,
    udfDefinition: UdfDefinitionBase
): Folder.FolderDataSet {
    // The sort titles a and b keep Yes ahead of No after sorting.
    val yesItem = FolderItem("Yes", "a")
    val noItem = FolderItem("No", "b")

    // Batches of 100 keep each IN list short; for example, 250 ids run as 100, 100 and 50.
    TIntListUtils.splitList(ids, 100).forEach { idsList: TIntList ->
        val collectibleTableName = getCollectibleTableName()
        // The LEFT JOIN keeps collectibles that have no value row for this field, and their
        // FILTERED.value comes back as null.
        val query = "SELECT " +
                collectibleTableName +
                ".id as collid, FILTERED.value FROM " +
                collectibleTableName +
                " LEFT JOIN (SELECT * FROM udfNumber WHERE udf_id = " +
                udfDefinition.id +
                ") as FILTERED ON " +
                collectibleTableName +
                ".id = FILTERED.collectible_id WHERE " +
                DatabaseHelper.compileColumns(this.getCollectibleTableName(), "id") +
                " in (" +
                TIntListUtils.commaSeparatedString(idsList) +
                ")"

        Log.d("query", query)

        val cursor = readableDatabase.rawQuery(query, null)
        DatabaseHelper.loopAndCloseCursor(cursor, UdfFolderBooleanCursorLooper(yesItem, noItem))
    }

    val folderItems = mutableListOf<FolderItem>()
    if (yesItem.collectibleIds.size() > 0) {
        folderItems.add(yesItem)
    }
    if (noItem.collectibleIds.size() > 0) {
        folderItems.add(noItem)
    }

    return Folder.FolderDataSet(
        null,
        Folder.FolderItemSectionSet(null, folderItems.sortedBy { it.sortTitle }),
        ids
    )
}

/**
 * Column 0 holds the collectible id and column 1 the stored value, and any row that reads as false
 * goes to No.
 */
internal fun addCollectibleByBoolean(yesItem: FolderItem, noItem: FolderItem, count: Int, wrappedCursor: DatabaseHelper.WrappedCursor) {
    val collectibleId = wrappedCursor.getInt(0)
    val isValue = wrappedCursor.getBoolean(1)

    if (isValue) {
        yesItem.addCollectible(collectibleId)
    } else {
        noItem.addCollectible(collectibleId)
    }
}
