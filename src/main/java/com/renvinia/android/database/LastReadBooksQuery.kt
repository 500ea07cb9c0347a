/*
 * Returns up to max distinct collectibles from the filtered set that have a read event with a
 * recorded end year. The results are ordered newest end date first. The code left-joins read
 * events onto the filtered query, logs the SQL and lets the builder map the rows to entities.
 */
package com.renvinia.android.database

import android.util.Log
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.ReadEvent

internal suspend fun DatabaseHelperBooks.lastReadBooksQuery(
  databaseFilter: DatabaseFilter,
  max: Int
): List<Collectible> {
  val books = mutableListOf<Collectible>()

  val filterWithoutStatus = DatabaseFilter.justCollectionHash(databaseFilter)

  val filteredBuilder = getFilteredCollectibleQueryBuilder(filterWithoutStatus)
  val readEventQueryBuilder = getDaoForClass(ReadEvent::class.java).queryBuilder()

  filteredBuilder.finishWhere()
  val builder = filteredBuilder.getQueryBuilder()
  builder.distinct()
  builder.limit(max.toLong())
  builder.leftJoin(readEventQueryBuilder)

  // endDateYear > 0 excludes books with no dated read event.
  val where = readEventQueryBuilder.where()
  where.gt("endDateYear", 0)

  // false means descending. Year, then month, then day puts 2023-05-02 before 2023-04-30.
  readEventQueryBuilder.orderBy("endDateYear", false)
  readEventQueryBuilder.orderBy("endDateMonth", false)
  readEventQueryBuilder.orderBy("endDateDay", false)

  val query = builder.prepareStatementString()
  Log.d("BookDatabase", "query: $query")

  books.addAll(builder.query())

  return books
}
