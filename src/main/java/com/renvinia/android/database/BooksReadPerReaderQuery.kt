/*
 * Counts finished read events per reader within the filtered collection. The code starts from the
 * filtered collectible query and left-joins read events, which are themselves left-joined to
 * ReadBy. It keeps only FINISHED events that have a reader, groups the rows by the reader's
 * display name and runs the SQL as a raw query. Each row becomes a BooksPerReader of name and
 * count, and the list is then sorted.
 */
package com.renvinia.android.database

import android.util.Log
import com.renvinia.android.entity.ReadBy
import com.renvinia.android.entity.ReadEvent
import com.renvinia.android.enums.ReadingStatus

suspend fun DatabaseHelperBooks.booksReadPerReaderQuery(databaseFilter: DatabaseFilter): List<BooksPerReader> {
  val readers = ArrayList<BooksPerReader>()

  val filterWithoutStatus = DatabaseFilter.justCollectionHash(databaseFilter)

  val filteredBuilder = getFilteredCollectibleQueryBuilder(filterWithoutStatus)
  val readEventQueryBuilder = getDaoForClass(ReadEvent::class.java).queryBuilder()
  readEventQueryBuilder.leftJoin(getDaoForClass(ReadBy::class.java).queryBuilder())

  filteredBuilder.finishWhere()
  val builder = filteredBuilder.getQueryBuilder()
  builder.leftJoin(readEventQueryBuilder)
  // Rows without a matching read event have a null status and fail this WHERE test. So only books
  // with a finished, reader-linked event are counted.
  val where = readEventQueryBuilder.where()
  where.eq("readingStatus",  ReadingStatus.FINISHED).apply {
    and().isNotNull("readBy_id")
  }

  // The display name is column 0 and the count is column 1, matching getString(0) and getInt(1)
  // below. The count is per joined event row, so a reader who finished one book twice gets 2.
  builder.selectRaw(DatabaseHelper.compileColumns("readby", "displayname") + ", count(book_id)")
  // This uses the same compiled column string as the select, so every group key matches the
  // selected name.
  builder.groupByRaw(DatabaseHelper.compileColumns("readby", "displayname").toString())

  val query = builder.prepareStatementString()
  Log.d("BookDatabase", "query: $query")
  rawQuery(query, iterate@ DatabaseHelper.CursorLooper { index, cursor ->
    readers.add(BooksPerReader(cursor.getString(0), cursor.getInt(1)))
  })

  // This returns a new sorted list, leaving the collected ArrayList unsorted.
  return readers.sortedWith(BooksReadPerReaderComparator<BooksPerReader>())
}
