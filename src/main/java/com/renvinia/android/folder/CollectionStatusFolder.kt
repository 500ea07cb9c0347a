/*
 * Builds the folder items for collection status by handing the collectible ids to the database
 * helper's status query, which does the grouping and ordering.
 */
package com.renvinia.android.folder

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.folderCollectiblesCollectionStatus
import gnu.trove.list.TIntList
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * One folder item per collection status that has collectibles, in the fixed status order.
 */
class CollectionStatusFolder(
    folderIdentifier: String,
    folderTitle: String,
    folderItemNamePlural: String
) : Folder(folderIdentifier, folderTitle, folderItemNamePlural) {

    /**
     * With the continuation passed explicitly, the body runs as a suspend lambda started on it.
     * The result is either the data set or the suspension marker, after which the continuation
     * receives the data set.
     */
    override fun getFolderItemDataSetForCollectibleIds(
        database: Database,
        displaySortNames: Boolean,
        collectibleIds: TIntList,
        folderStack: List<Folder>,
        navigationStack: List<NavigationStep>,
        continuation: Continuation<in FolderDataSet>
    ): Any? = suspend {
        database.helper.folderCollectiblesCollectionStatus(collectibleIds)
    }.startCoroutineUninterceptedOrReturn(continuation)
}
