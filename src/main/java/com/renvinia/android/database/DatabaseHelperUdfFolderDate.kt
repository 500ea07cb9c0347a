/*
 * Groups collectibles into date folders using the udfDate table for one field definition. Ids are
 * queried in batches of 100, and UdfFolderDateCursorLooper passes each row to
 * addCollectibleByDateMode. All batches share one folder map and one none folder. The mode sets
 * how coarse each folder is, and the finished folders are sorted alphabetically while the none
 * folder is kept apart.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSorter
import com.renvinia.android.folder.NoneFolderItem
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList

suspend fun DatabaseHelper.udfFolderDate(
    ids: TIntList,
    udfDefinition: UdfDefinitionBase,
    mode: DateFolderMode
): Folder.FolderDataSet {
    val idToItemMap = HashMap<DatabaseHelper.YearMonthDay, FolderItem>()
    val noneItem = NoneFolderItem()
    TIntListUtils.splitList(ids, 100).forEach { idsList: TIntList ->
        val collectibleTableName = getCollectibleTableName()
        // The LEFT JOIN still returns a row for collectibles that have no date for this field.
        val query = "SELECT " +
                collectibleTableName +
                ".id as collid, FILTERED.year, FILTERED.month, FILTERED.day FROM " +
                collectibleTableName +
                " LEFT JOIN (SELECT * FROM udfDate WHERE udf_id = " +
                udfDefinition.id +
                ") as FILTERED ON " +
                collectibleTableName +
                ".id = FILTERED.collectible_id WHERE " +
                DatabaseHelper.compileColumns(this.getCollectibleTableName(), "id") +
                " in (" +
                TIntListUtils.commaSeparatedString(idsList) +
                ")"

        rawQuery(query, UdfFolderDateCursorLooper(mode, noneItem, idToItemMap))
    }

    return Folder.FolderDataSet(
        noneItem,
        Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(idToItemMap.values.toList(), false, false)),
        ids
    )
}

internal fun addCollectibleByDateMode(
    mode: DateFolderMode,
    noneItem: NoneFolderItem,
    idToItemMap: MutableMap<DatabaseHelper.YearMonthDay, FolderItem>,
    count: Int,
    wrappedCursor: DatabaseHelper.WrappedCursor
) {
    var day: Int
    val collectibleId = wrappedCursor.getInt(0)
    val year = wrappedCursor.getInt(1)
    var month = wrappedCursor.getInt(2)
    day = wrappedCursor.getInt(3)
    var ymd: DatabaseHelper.YearMonthDay

    // Zeroing the finer parts merges dates: in YEAR mode, 2021-05-17 and 2021-11-02 both become
    // 2021-0-0 and share one folder.
    if (mode == DateFolderMode.YEAR) {
        day = 0
        month = 0
    } else if (mode == DateFolderMode.YEAR_MONTH) {
        day = 0
    }

    ymd = DatabaseHelper.YearMonthDay(year, month, day)
    // Rows whose date counts as none go to the separate none folder instead of the map.
    if (ymd.isNone) {
        noneItem.addCollectible(collectibleId)
    } else {
        // The first row for a key creates its folder, and later rows with an equal key reuse it.
        var folderItem = idToItemMap[ymd]
        if (folderItem == null) {
            folderItem = FolderItem(ymd.displayName, ymd.sortName)
            idToItemMap[ymd] = folderItem
        }
        folderItem.addCollectible(collectibleId)
    }
}
