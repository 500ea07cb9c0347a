package com.renvinia.android.database

import com.renvinia.android.BookPrefs
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.ReadBy
import java.sql.SQLException

/**
 * Only rows with a positive sold price count, and each total is weighted by quantity. For example,
 * quantity 2 at 500 cents sold and 300 bought adds 1000, 2 and 600. On SQLException, whatever was
 * summed so far is returned.
 */
internal suspend fun DatabaseHelperBooks.getSoldStatisticsInfo(databaseFilter: DatabaseFilter): BookSoldStatisticsInfo {
    var soldTotal = 0
    var quantityTotal = 0
    var purchaseTotal = 0
    try {
        val bookDao = getDaoForClass(Book::class.java)
        val compiledStatement = getFilteredCollectibleQueryBuilder(databaseFilter)
        val queryBuilder = compiledStatement.queryBuilder
        compiledStatement.finishWhere()
        queryBuilder.selectRaw(
            DatabaseHelper.compileColumns("book", "purchasePriceCents"),
            DatabaseHelper.compileColumns("book", "quantity"),
            DatabaseHelper.compileColumns("book", "soldPriceCents")
        )
        DatabaseHelper.loopCursorForQuery(bookDao, queryBuilder) { _, rowCursor ->
            val purchasePriceCents = rowCursor.getInt(0)
            val quantity = rowCursor.getInt(1)
            val soldPriceCents = rowCursor.getInt(2)
            if (soldPriceCents > 0) {
                soldTotal += quantity * soldPriceCents
                quantityTotal += quantity
                purchaseTotal += quantity * purchasePriceCents
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }
    return BookSoldStatisticsInfo(soldTotal, quantityTotal, purchaseTotal)
}

internal suspend fun DatabaseHelperBooks.mergeLookUpItems(
    itemToKeep: LookUpItem,
    mergeIDs: List<LookUpItem>,
) {
    // Only ReadBy merges are handled here, by repointing read events. Other lookup types go to
    // merge.
    if (itemToKeep.javaClass == ReadBy::class.java) {
        val dirtyCollectibles: MutableList<Collectible> = mutableListOf()
        for (mergeItem in mergeIDs) {
            // The kept item may be in the list and must not be deleted.
            if (mergeItem.id == itemToKeep.id) {
                continue
            }
            // These are gathered before the read events are repointed, so the lookup still finds
            // them.
            dirtyCollectibles.addAll(getCollectiblesForLookUpItem(mergeItem))
            doAdditionalMarkingForModificationsToLookUpItem(mergeItem)
            writableDatabase.execSQL("UPDATE readevent SET readBy_id = " + itemToKeep.id + " WHERE readBy_id = " + mergeItem.id)
            try {
                val dao = getDaoForClass(itemToKeep.javaClass)
                dao.delete(mergeItem)
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        for (dirtyCollectible in dirtyCollectibles) {
            // A fresh copy is reloaded before marking it dirty. Ids that no longer load are
            // skipped.
            val collectibleItem = getCollectible(dirtyCollectible.id)
            if (collectibleItem != null) {
                collectibleItem.dirty = true
            }
            collectibleItem?.let { saveCollectibleChanges(it, true, true) }
        }
        val prefs = mPrefs as BookPrefs
        val readByName = prefs.newReadEventReadByName
        if (!readByName.isNullOrEmpty()) {
            // The default read-by name follows the merge when it named any merged item.
            if (mergeIDs.map { it.displayName }.contains(readByName)) {
                prefs.newReadEventReadByName = itemToKeep.displayName
            }
        }
    } else {
        merge(mergeIDs, itemToKeep)
    }
}
