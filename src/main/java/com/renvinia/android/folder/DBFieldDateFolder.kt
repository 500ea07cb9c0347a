package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.DateFolderMode
import com.renvinia.android.database.addCollectibleByDateMode
import com.renvinia.android.util.TIntListUtils
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Folders a date kept in three columns of the collectible table (year, month, day) by year,
 * year-month or full date, as dateFolderMode says. A year of 0 goes to the none item.
 */
class DBFieldDateFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderItemNamePlural: String,
    val yearColumnName: String,
    val monthColumnName: String,
    val dayColumnName: String,
    val dateFolderMode: DateFolderMode
) : Folder(folderIdentifier, folderTitle, folderItemNamePlural) {

    override fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        displaySortNames: Boolean,
        collectibleIds: TIntList,
        folderStack: List<Folder>,
        navigationStack: List<NavigationStep>,
        continuation: Continuation<in FolderDataSet>
    ): Any? = suspend {
        folderItemDataSetByDate(
            database.helper,
            collectibleIds,
            "`" + this.yearColumnName + "`, `" + this.monthColumnName + "`, `" + this.dayColumnName + "`",
            this.dateFolderMode
        )
    }.startCoroutineUninterceptedOrReturn(continuation)
}

/**
 * Selects the id plus the three date parts given by dateColumns for the collectibles, 100 ids a
 * query, and groups them by date like the custom-field date folders: newest first, none apart.
 */
internal suspend fun folderItemDataSetByDate(
    helper: DatabaseHelper,
    collectibleIds: TIntList,
    dateColumns: String,
    mode: DateFolderMode
): Folder.FolderDataSet = withContext(Dispatchers.IO) {
    val idToItemMap = HashMap<DatabaseHelper.YearMonthDay, FolderItem>()
    val noneItem = NoneFolderItem()
    val tableName = helper.getCollectibleTableName()

    for (idList in TIntListUtils.splitList(collectibleIds, 100)) {
        val ids = idList.toArray()
        val placeholders = ids.joinToString(",") { "?" }
        val args = Array(ids.size) { ids[it].toString() }
        val cursor = helper.readableDatabase.rawQuery(
            "SELECT `id`, " + dateColumns + " FROM `" + tableName + "` WHERE `id` IN (" + placeholders + ")",
            args
        )
        DatabaseHelper.loopAndCloseCursor(cursor) { count, wrappedCursor ->
            addCollectibleByDateMode(mode, noneItem, idToItemMap, count, wrappedCursor)
        }
    }

    Folder.FolderDataSet(
        noneItem,
        Folder.FolderItemSectionSet(null, FolderItemSorter.sortAlphabetically(idToItemMap.values.toList(), false, false)),
        collectibleIds
    )
}
