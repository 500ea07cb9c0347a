/*
 * Counts read events per listed book on the IO dispatcher with one grouped SQL query per id chunk;
 * books without events get no ReadCount.
 */
package com.renvinia.android.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DatabaseHelperBooks.readCountForIdsQuery(ids: List<Int>): List<ReadCount> = withContext(Dispatchers.IO) {
  val readCountList = java.util.ArrayList<ReadCount>()
  // One chunk covers every id; an empty list gives no chunk and no query.
  val maxSize = ids.size.coerceAtLeast(1) // in case it's 0 ;-)
  val subLists = ids.chunked(maxSize)
  for (subList in subLists) {
    val idsAsString = subList.joinToString(",")
    val query = "SELECT book_id, count(book_id) FROM readevent WHERE book_id IN ($idsAsString) GROUP BY book_id"
    rawQuery(query, object : DatabaseHelper.CursorLooper {
      override fun iterate(i: Int, cursor: DatabaseHelper.WrappedCursor) {
        val bookId = cursor.getInt(0)
        val count = cursor.getInt(1)
        readCountList.add(ReadCount(bookId, count))
      }
    })
  }

  readCountList
}
