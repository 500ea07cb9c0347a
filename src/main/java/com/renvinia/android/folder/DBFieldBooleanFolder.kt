package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.folderCollectiblesBoolean
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Two folder items for a yes/no column of the collectible table: trueDisplayName for the
 * collectibles where it is set, falseDisplayName for the others, ordered by the two sort names.
 */
class DBFieldBooleanFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderItemNamePlural: String,
    val columnName: String,
    val trueDisplayName: String,
    val trueSortName: String,
    val falseDisplayName: String,
    val falseSortName: String
) : Folder(folderIdentifier, folderTitle, folderItemNamePlural) {

    override fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        displaySortNames: Boolean,
        collectibleIds: TIntList,
        folderStack: List<Folder>,
        navigationStack: List<NavigationStep>,
        continuation: Continuation<in FolderDataSet>
    ): Any? = suspend {
        database.helper.folderCollectiblesBoolean(
            collectibleIds,
            this.trueDisplayName,
            this.trueSortName,
            this.falseDisplayName,
            this.falseSortName,
            this.columnName
        )
    }.startCoroutineUninterceptedOrReturn(continuation)
}
