/*
 * Groups collectibles by who has them on loan. All the querying is done by the database helper,
 * which is given the loan and loaner entity classes so it can reach their tables.
 */
package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.folderCollectiblesLoaner
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * One folder item per loaner with an open loan, read through the loan and loaner tables.
 */
class LoanerFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderItemNamePlural: String,
    val loanClass: Class<*>,
    val loanerClass: Class<*>
) : Folder(folderIdentifier, folderTitle, folderItemNamePlural) {

    override fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        displaySortNames: Boolean,
        collectibleIds: TIntList,
        folderStack: List<Folder>,
        navigationStack: List<NavigationStep>,
        continuation: Continuation<in FolderDataSet>
    ): Any? = suspend {
        // Started on the passed continuation, so the call either returns the data set at once or
        // suspends and delivers it later.
        database.helper.folderCollectiblesLoaner(collectibleIds, this.loanClass, this.loanerClass)
    }.startCoroutineUninterceptedOrReturn(continuation)
}
