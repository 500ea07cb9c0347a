/*
 * Splits collectibles into those linked to at least one lookup item through a join entity and
 * those linked to none. The database helper runs the check for the given ids.
 */
package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.folderCollectiblesExistBooleanForManyToMany
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Two folder items: collectibles that have at least one row in the link table (trueDisplayName)
 * and those that have none (falseDisplayName).
 */
class ManyToManyExistsFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderItemNamePlural: String,
    val manyToManyClass: Class<*>,
    val columnName: String,
    val trueDisplayName: String,
    val falseDisplayName: String
) : Folder(folderIdentifier, folderTitle, folderItemNamePlural) {

    override fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        displaySortNames: Boolean,
        collectibleIds: TIntList,
        folderStack: List<Folder>,
        navigationStack: List<NavigationStep>,
        continuation: Continuation<in FolderDataSet>
    ): Any? = suspend {
        // manyToManyClass selects the join table, and columnName is passed to the helper along
        // with both display names. As with the other folders, the result comes back directly or
        // through the continuation after suspending.
        database.helper.folderCollectiblesExistBooleanForManyToMany(collectibleIds, this.manyToManyClass, this.columnName, this.trueDisplayName, this.falseDisplayName)
    }.startCoroutineUninterceptedOrReturn(continuation)
}
