/*
 * Counts read events per end year for books in the collection, on the IO dispatcher. Read events
 * are left-joined to the owned-books query, grouped by endDateYear, and returned as year and count
 * pairs.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.ReadEvent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DatabaseHelperBooks.getBooksReadPerYear(
    databaseFilter: DatabaseFilter,
): List<BooksPerYear> = withContext(Dispatchers.IO) {
    val results = mutableListOf<BooksPerYear>()

    val collectionFilterOnly = DatabaseFilter.justCollectionHash(databaseFilter)
    val onlyOwnedBooks = getFilteredCollectibleQueryBuilder(collectionFilterOnly)

    val readEventQueryBuilder = getDaoForClass(ReadEvent::class.java).queryBuilder()

    onlyOwnedBooks.finishWhere()
    val queryBuilder = onlyOwnedBooks.queryBuilder

    queryBuilder.leftJoin(readEventQueryBuilder)
    // Only years above 0 are counted, so events whose endDateYear is 0 or below never form a
    // group.
    readEventQueryBuilder
        .where()
        .gt("endDateYear",0)

    queryBuilder.selectRaw("endDateYear, count(book_id)")
    readEventQueryBuilder.groupBy("endDateYear")

    val query = queryBuilder.prepareStatementString()
    rawQuery(query) { _, cursor ->
        results.add(BooksPerYear(cursor.getInt(0), cursor.getInt(1)))
    }
    // Sorts by count, highest first, then by year, latest first; (2020,4), (2021,4), (2019,6)
    // becomes 2019, 2021, 2020.
    results.sortedWith(compareBy( { -it.count },{ -it.year }))
}
