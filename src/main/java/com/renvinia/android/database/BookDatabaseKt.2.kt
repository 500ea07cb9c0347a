package com.renvinia.android.database

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import androidx.core.database.sqlite.transaction
import com.renvinia.CLZUtils
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.ReadEvent
import com.renvinia.android.folder.Folder
import com.renvinia.android.util.PriceStringUtils
import gnu.trove.list.TIntList
import java.math.BigDecimal
import java.sql.SQLException
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BookDatabase.getBookStatisticsInfo(readLengthFieldId: TIntList): Any? {
    ensureValidInstance()
    // The cast expects helper to be a DatabaseHelperBooks. Otherwise it throws ClassCastException.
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

/**
 * The blocking query runs on the IO dispatcher, so suspending callers can call it from the main
 * thread.
 */
suspend fun DatabaseHelperBooks.getMostValuable(filter: DatabaseFilter, maxResults: Int, addFoundHashes: Boolean) =
        withContext(Dispatchers.IO) {
            mostValuableQuery(this@getMostValuable, filter, maxResults, addFoundHashes)
        }

suspend fun DatabaseHelperBooks.getQuickSearchResultsForString(filter: DatabaseFilter, string: String, maxResults: Int) =
        withContext(Dispatchers.IO) {
            quickSearchQuery(string, this@getQuickSearchResultsForString, filter, maxResults)
        }


suspend fun DatabaseHelperBooks.getSoldStatisticsInfo(filter: DatabaseFilter) =
        withContext(Dispatchers.IO) {
            this@getSoldStatisticsInfo.soldStatisticsQuery(filter)
        }

suspend fun DatabaseHelperBooks.getTotalValueInCollectionForFilter(databaseFilter: DatabaseFilter, useCoverPriceFallback: Boolean): BigDecimal =
        withContext(Dispatchers.IO) {
            var cents = 0
            try {
                val qb = this@getTotalValueInCollectionForFilter.getFilteredCollectibleQueryBuilder(databaseFilter)

                qb.queryBuilder.selectRaw(
                        DatabaseHelper.compileColumns("book", "currentValueCents"),
                        DatabaseHelper.compileColumns("book", "coreValueCents"),
                        DatabaseHelper.compileColumns("book", "coverPriceCents"),
                        DatabaseHelper.compileColumns("book", "quantity"))

                qb.finishWhere()

                DatabaseHelper.loopCursorForQuery(
                        getDaoForClass(Book::class.java),
                        qb.queryBuilder,
                        object : DatabaseHelper.QueryIterator {
                            override fun rowFound(cursor: Cursor) {
                                // Current value first, then core value, cover price only as optional fallback
                                val current = if (cursor.getInt(0) > 0) cursor.getInt(0) else cursor.getInt(1)
                                val value = if (current == 0) {
                                    if (useCoverPriceFallback) {
                                        cursor.getInt(2) * cursor.getInt(3)
                                    } else {
                                        0
                                    }
                                } else {
                                    current
                                }

                                // Values are summed as whole cents and turned into a decimal once
                                // at the end.
                                cents += value
                            }
                        })
            } catch (e: SQLException) {
                e.printStackTrace()
            }

            // A null result from the cents conversion becomes zero.
            PriceStringUtils.getDecimalForCents(cents) ?: BigDecimal.ZERO
        }

suspend fun DatabaseHelperBooks.getBookStatisticsInfo(readLengthFieldIds: TIntList) =
        withContext(Dispatchers.IO) {
            bookStatisticsQuery(readLengthFieldIds, this@getBookStatisticsInfo)
        }

suspend fun DatabaseHelperBooks.clearCoreValues() = withContext(Dispatchers.IO) {
    // The three updates run in one transaction, so they apply together or not at all.
    writableDatabase.transaction {
        val dirtyUpdates = writableDatabase.update(
                "book",
                ContentValues().apply { put("dirty", 1) },
                "coreValueCents > 0 ",
                null)
        val lastModifiedUpdates = writableDatabase.update(
                "book",
                ContentValues().apply { put("dateModified", CLZUtils.getUnixTimeStampForDate(Date())) },
                "coreValueCents > 0 ",
                null)
        // All three updates select rows by coreValueCents > 0, so zeroing the value has to come
        // last. Run earlier, it would leave the dirty and dateModified updates with no rows to
        // match.
        val cleanValueUpdates = writableDatabase.update(
                "book",
                ContentValues().apply { put("coreValueCents", 0) },
                "coreValueCents > 0 ",
                null)

        Log.d("BookDatabase",
                "dirtyUpdates: $dirtyUpdates, lastModifiedUpdates: $lastModifiedUpdates, cleanValueUpdates: $cleanValueUpdates")
    }
}

suspend fun DatabaseHelperBooks.getLastReadBooks(databaseFilter: DatabaseFilter, max: Int) =
        withContext(Dispatchers.IO) {
            // Only the collection part of the filter is kept.
            val qb = this@getLastReadBooks.getFilteredCollectibleQueryBuilder(DatabaseFilter.justCollectionHash(databaseFilter))
            val rb = this@getLastReadBooks.getDaoForClass(ReadEvent::class.java).queryBuilder()
            qb.finishWhere()
            qb.queryBuilder.distinct()
            // The limit caps the distinct books returned, not the read events.
            qb.queryBuilder.limit(max.toLong())
            qb.queryBuilder.leftJoin(rb)
            // These conditions and this ordering apply to the joined readevent rows. Events with
            // an end year of 0 are left out, and the latest end date comes first.
            rb.where().gt("endDateYear", 0)
            rb.orderBy("endDateYear", false)
            rb.orderBy("endDateMonth", false)
            rb.orderBy("endDateDay", false)

            Log.d("BookDatabase", "query: ${qb.queryBuilder.prepareStatementString()}")
            qb.queryBuilder.query() as List<Book>
        }

fun DatabaseHelperBooks.getLastReadStatsForIds(ids: List<Int>): List<LastReadStats> {
    val size = ids.size
    val result = mutableListOf<LastReadStats>()
    // Empty input returns early. chunked(0) throws, and an empty IN () list is not valid SQL.
    if (size == 0) return result
    // The chunk size equals the list size, so all ids go into one query. Ids are Ints, so joining
    // them needs no quoting.
    ids.chunked(size).forEach { splitIds ->
        this.rawQuery(
                "SELECT book_id, endDateYear, endDateMonth, endDateDay FROM readevent WHERE sortOrder = 0 AND book_id IN ("
                        + splitIds.joinToString(separator = ",")
                        + ")"
        ) { _, cursor ->
            result.add(LastReadStats(
                    cursor.getInt(0),
                    cursor.getInt(1),
                    cursor.getInt(2),
                    cursor.getInt(3)))
        }
    }
    return result
}

fun DatabaseHelperBooks.getReadCountForIds(ids: List<Int>): List<ReadCount> {
    val chunkSize = ids.size
    val result = mutableListOf<ReadCount>()
    // Empty input returns early. chunked(0) throws, and an empty IN () list is not valid SQL.
    if (chunkSize == 0) return result
    // Books without read events get no row here, rather than a count of 0.
    ids.chunked(chunkSize).forEach { splitIds ->
        this.rawQuery("SELECT book_id, count(book_id) FROM readevent WHERE book_id IN ("
                + splitIds.joinToString(separator = ",")
                + ") GROUP BY book_id") { _, cursor ->
            result.add(ReadCount(
                    cursor.getInt(0),
                    cursor.getInt(1)))
        }
    }
    return result
}

suspend fun DatabaseHelperBooks.folderCollectiblesReadingStatus(collectionIds: TIntList) =
        withContext(Dispatchers.IO) {
            this@folderCollectiblesReadingStatus.folderCollectiblesReadingStatusQuery(collectionIds)
        }

suspend fun DatabaseHelperBooks.folderCollectiblesRead(collectionIds: TIntList) =
        withContext(Dispatchers.IO) {
            this@folderCollectiblesRead.folderCollectiblesReadQuery(collectionIds)
        }

suspend fun DatabaseHelperBooks.folderCollectiblesReadDate(collectionIds: TIntList, dateMode: DateFolderMode, folders: List<Folder>, steps: List<NavigationStep>) =
        withContext(Dispatchers.IO) {
            this@folderCollectiblesReadDate.folderCollectiblesReadDateQuery(folders, steps, collectionIds, dateMode)
        }

suspend fun DatabaseHelperBooks.folderCollectiblesReadBy(collectionIds: TIntList) =
        withContext(Dispatchers.IO) {
            this@folderCollectiblesReadBy.folderCollectiblesReadByQuery(collectionIds)
        }

suspend fun DatabaseHelperBooks.getBooksReadPerYear(filter: DatabaseFilter) =
        withContext(Dispatchers.IO) {
            readPerYearQuery(filter)
        }

suspend fun DatabaseHelperBooks.getBooksReadPerReader(filter: DatabaseFilter) =
        withContext(Dispatchers.IO) {
            readPerReaderQuery(filter)
        }
