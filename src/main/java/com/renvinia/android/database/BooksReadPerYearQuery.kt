/*
 * Counts read events per end year for the filtered collectibles. The code left-joins read events,
 * keeps only rows whose endDateYear is greater than 0, groups them by year and turns each row into
 * a BooksPerYear.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.ReadEvent

suspend fun DatabaseHelperBooks.booksReadPerYearQuery(databaseFilter: DatabaseFilter): List<BooksPerYear> {
  val years = ArrayList<BooksPerYear>()

  val filterWithoutStatus = DatabaseFilter.justCollectionHash(databaseFilter)

  val filteredBuilder = getFilteredCollectibleQueryBuilder(filterWithoutStatus)
  val readEventQueryBuilder = getDaoForClass(ReadEvent::class.java).queryBuilder()

  filteredBuilder.finishWhere()
  val builder = filteredBuilder.getQueryBuilder()
  builder.leftJoin(readEventQueryBuilder)
  // The filter endDateYear > 0 drops unset years and unmatched join rows.
  val where = readEventQueryBuilder.where()
  where.gt("endDateYear", 0)

  builder.selectRaw("endDateYear, count(book_id)")
  readEventQueryBuilder.groupBy("endDateYear")

  val query = builder.prepareStatementString()
  rawQuery(query, iterate@ DatabaseHelper.CursorLooper { index, cursor ->
    years.add(BooksPerYear(cursor.getInt(0), cursor.getInt(1)))
  })

  // Sorts by count descending, then by year descending. For example, (2019,7), (2020,5), (2021,5)
  // become 2019, 2021, 2020.
  years.sortWith(compareBy({ -it.count }, { -it.year }))

  return years
}
