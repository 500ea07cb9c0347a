/*
 * Loads per-book statistics for a list of collectible ids on the IO dispatcher, one query per
 * batch of ids. Each batch becomes a Book query with a raw IN clause on the collectible table's
 * id. The query selects seven book columns, and each row becomes a BookStatisticsInfo in select
 * order. An SQLException is caught and printed, and the rows gathered so far are still returned.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.Book
import com.renvinia.android.util.TIntListUtils

import gnu.trove.list.TIntList

import java.sql.SQLException
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DatabaseHelperBooks.bookStatisticsInfoQuery(
    collectibleIds: TIntList,
): ArrayList<BookDatabase.BookStatisticsInfo> = withContext(Dispatchers.IO) {
    // Passes 100 as the batch size, so the number of queries grows with the number of ids.
    val lists = TIntListUtils.splitList(collectibleIds, 100)
    val results = ArrayList<BookDatabase.BookStatisticsInfo>()
    try {
        lists.forEach { splited ->
            val dao = getDaoForClass(Book::class.java)

            val queryBuilder = dao.queryBuilder()
            // The ids are written straight into the SQL text as a comma-separated list.
            queryBuilder.where().raw(
                DatabaseHelper.compileColumns(
                    getCollectibleTableName(),
                    "id"
                ) + " in (" + TIntListUtils.commaSeparatedString(splited) + ")"
            )
            // Column order must match cursor indexes 0 to 6 below, so any added or moved column
            // needs both places changed.
            queryBuilder.selectRaw(
                DatabaseHelper.compileColumns("book", "id"),
                DatabaseHelper.compileColumns("book", "quantity"),
                DatabaseHelper.compileColumns("book", "pageCount"),
                DatabaseHelper.compileColumns("book", "coverPriceCents"),
                DatabaseHelper.compileColumns("book", "purchasePriceCents"),
                DatabaseHelper.compileColumns("book", "currentValueCents"),
                DatabaseHelper.compileColumns("book", "coreValueCents"),
            )

            DatabaseHelper.loopCursorForQuery(
                dao,
                queryBuilder,
            ) { _, cursor ->
                results.add(
                    BookDatabase.BookStatisticsInfo(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        cursor.getInt(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                    )
                )
            }
        }

    } catch (e: SQLException) {
        // A failure stops the remaining batches, and the partial results list is returned.
        e.printStackTrace()
    }
    results
}
