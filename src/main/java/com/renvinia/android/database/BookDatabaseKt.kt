/*
 * Extension functions on BookDatabase hand statistics and folder-grouping queries to its helper.
 * Three of them first call ensureValidInstance and cast helper to DatabaseHelperBooks, while
 * folderCollectiblesReadingStatus and folderCollectiblesReadDate call helper directly.
 * soldStatisticsInfoQuery runs on the IO dispatcher and builds a filtered query over three book
 * columns. It then sums value, item count and cost across the rows that have a positive sold
 * price.
 */
package com.renvinia.android.database

import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.DatabaseHelper.WrappedCursor
import com.renvinia.android.entity.Book
import com.renvinia.android.folder.Folder
import gnu.trove.list.TIntList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.sql.SQLException

suspend fun BookDatabase.getBookStatisticsInfo(readLengthFieldId: TIntList): Any? {
    ensureValidInstance()
    // The cast throws ClassCastException when helper is not a DatabaseHelperBooks.
    val bookHelper = helper as DatabaseHelperBooks
    return bookHelper.getBookStatisticsInfo(readLengthFieldId)
}

suspend fun BookDatabase.clearCoreValues() {
    ensureValidInstance()
    val bookHelper = helper as DatabaseHelperBooks
    bookHelper.clearCoreValues()
}

suspend fun BookDatabase.folderCollectiblesReadingStatus(collectionIds: TIntList): Any? {
    return helper.folderCollectiblesReadingStatus(collectionIds)
}

suspend fun BookDatabase.folderCollectiblesRead(collectionIds: TIntList): Any? {
    ensureValidInstance()
    val bookHelper = helper as DatabaseHelperBooks
    return bookHelper.folderCollectiblesRead(collectionIds)
}

suspend fun BookDatabase.folderCollectiblesReadDate(
        collectionIds: TIntList,
        dateMode: DateFolderMode,
        folders: List<Folder>,
        steps: List<NavigationStep>
): Any? {
    return helper.folderCollectiblesReadDate(collectionIds, dateMode, folders, steps)
}

suspend fun BookDatabase.folderCollectiblesReadBy(collectionIds: TIntList): Any? {
    ensureValidInstance()
    val bookHelper = helper as DatabaseHelperBooks
    return bookHelper.folderCollectiblesReadBy(collectionIds)
}

suspend fun DatabaseHelperBooks.soldStatisticsInfoQuery(
    databaseFilter: DatabaseFilter
): BookSoldStatisticsInfo = withContext(Dispatchers.IO) {
    // The Int cent totals are changed inside the cursor lambda and stay zero if the query fails
    // before any row is read.
    var fullValueCents = 0
    var fullNumItems = 0
    var fullCostCents = 0

    try {
        val dao = getDaoForClass(Book::class.java)

        val dfqb = getFilteredCollectibleQueryBuilder(databaseFilter)
        val qb = dfqb.queryBuilder

        // The filter's where clause is completed before the selected columns are set and the query
        // runs.
        dfqb.finishWhere()

        // The column order fixes the cursor indices read below: 0 purchase price, 1 quantity, 2
        // sold price.
        qb.selectRaw(
            DatabaseHelper.compileColumns(
                "book",
                "purchasePriceCents"
            ),
            DatabaseHelper.compileColumns(
                "book",
                "quantity"
            ),
            DatabaseHelper.compileColumns(
                "book",
                "soldPriceCents"
            )
        )


        DatabaseHelper.loopCursorForQuery(dao, qb) { _, c: WrappedCursor ->
            val purchasePriceCents = c.getInt(0)
            val quantity = c.getInt(1)
            val soldPrice = c.getInt(2)

            // Rows with a sold price of zero or less are skipped; for example, sold 500, quantity
            // 2 and purchase 300 add 1000 to value, 2 to items and 600 to cost.
            if (soldPrice > 0) {
                fullValueCents += soldPrice * quantity
                fullNumItems += quantity
                fullCostCents += purchasePriceCents * quantity
            }
        }
    } catch (e: SQLException) {
        // After a SQLException the stack trace is printed and the totals gathered so far are still
        // returned.
        e.printStackTrace()
    }

    BookSoldStatisticsInfo(fullValueCents, fullNumItems, fullCostCents)
}
