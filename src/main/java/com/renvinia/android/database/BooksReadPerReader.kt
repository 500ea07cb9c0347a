/*
 * Counts finished read events per reader for books in the filtered collection, on the IO
 * dispatcher. The book query is built from a reduced filter, then read events are left-joined to
 * it and each event to its reader. Only events marked finished that have a reader are kept. Rows
 * are grouped by the reader's display name, and the list returned is ordered by count with the
 * highest first.
 */
package com.renvinia.android.database

import android.util.Log

import com.renvinia.android.entity.ReadBy
import com.renvinia.android.entity.ReadEvent
import com.renvinia.android.enums.ReadingStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DatabaseHelperBooks.getBooksReadPerReader(
    databaseFilter: DatabaseFilter,
): List<BooksPerReader> = withContext(Dispatchers.IO) {
    val results = mutableListOf<BooksPerReader>()

    val collectionFilterOnly = DatabaseFilter.justCollectionHash(databaseFilter)
    val onlyOwnedBooks = getFilteredCollectibleQueryBuilder(collectionFilterOnly)

    val readEventQueryBuilder = getDaoForClass(ReadEvent::class.java).queryBuilder()
    readEventQueryBuilder.leftJoin(getDaoForClass(ReadBy::class.java).queryBuilder())

    // Runs before the read-event join and its conditions are added to the book query.
    onlyOwnedBooks.finishWhere()
    val queryBuilder = onlyOwnedBooks.queryBuilder

    queryBuilder.leftJoin(readEventQueryBuilder)
    readEventQueryBuilder.where().eq(
        "readingStatus",
        ReadingStatus.FINISHED
    ).apply {
        and().isNotNull(
            "readBy_id",
        )
    }

    // The reader name is selected first and the count second, matching the cursor indexes 0 and 1
    // read below.
    queryBuilder.selectRaw(
        DatabaseHelper.compileColumns("readby", "displayname") +
            ", count(book_id)",
    )
    queryBuilder.groupByRaw(
        DatabaseHelper.compileColumns(
            "readby",
            "displayname",
        ).toString()
    )

    val query = queryBuilder.prepareStatementString()
    Log.d("BookDatabase", "query: $query")
    rawQuery(query) { _, cursor ->
        results.add(BooksPerReader(cursor.getString(0), cursor.getInt(1)))
    }
    // For counts 3, 5 and 1 the result is 5, 3, 1; this returns a new list rather than sorting
    // results in place.
    results.sortedByDescending { bookPerReader -> bookPerReader.count }
}
