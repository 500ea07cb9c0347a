package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.DateFolderMode
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Like DBFieldDateFolder, but for a single column holding seconds since 1970 (e.g. dateAdded).
 * The year, month and day are taken in local time; a timestamp of 0 goes to the none item.
 */
class DBFieldTimestampDateFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderItemNamePlural: String,
    val timestampColumnName: String,
    val dateFolderMode: DateFolderMode
) : Folder(folderIdentifier, folderTitle, folderItemNamePlural) {

    private fun datePart(format: String): String {
        return "CASE WHEN `" + this.timestampColumnName + "` > 0 THEN CAST(strftime('" + format + "', `" +
                this.timestampColumnName + "`, 'unixepoch', 'localtime') AS INTEGER) ELSE 0 END"
    }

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
            datePart("%Y") + ", " + datePart("%m") + ", " + datePart("%d"),
            this.dateFolderMode
        )
    }.startCoroutineUninterceptedOrReturn(continuation)
}
