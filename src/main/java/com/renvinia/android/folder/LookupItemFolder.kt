/*
 * A folder whose items come from a lookup table. It gives the table name, item class, optional
 * many-to-many class, query substitution and the sort-name flag to the database helper to build
 * the data set for the given collectible ids.
 */
package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class LookupItemFolder(
    name: String,
    sortName: String,
    identifier: String,
    val lookupItemTableName: String,
    val lookupItemClass: Class<*>,
    val manyToManyClass: Class<*>? = null,
    val querySubstituteHack: QuerySubstituteHack? = null,
    val folderItemsHaveSortnames: Boolean = false
) : Folder(name, sortName, identifier) {

    override fun folderItemsHaveSortNames(): Boolean {
        return this.folderItemsHaveSortnames
    }

    /**
     * Takes an explicit Continuation, as a suspend function would. The return value is either the
     * data set or the coroutine suspension marker, following startCoroutineUninterceptedOrReturn.
     */
    override fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        displaySortNames: Boolean,
        collectibleIds: TIntList,
        folderStack: List<Folder>,
        navigationStack: List<NavigationStep>,
        continuation: Continuation<in FolderDataSet>
    ): Any? = suspend {
        database.helper.folderCollectiblesLookupItem(
            collectibleIds,
            this.lookupItemTableName,
            this.lookupItemClass,
            this.manyToManyClass,
            this.querySubstituteHack,
            displaySortNames
        )
    }.startCoroutineUninterceptedOrReturn(continuation)
}
