/*
 * Looks up, on the IO dispatcher, the end date of the read event with sortOrder 0 for each listed
 * book, running one raw SQL query per id chunk and adding a LastReadStats for every returned row.
 */
package com.renvinia.android.database

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DatabaseHelperBooks.lastReadStatsForIdsQuery(ids: List<Int>): List<LastReadStats> = withContext(Dispatchers.IO) {
  val lastReadStatsList = java.util.ArrayList<LastReadStats>()
  // The chunk size is the whole list, so there is one chunk; for an empty list chunked yields
  // nothing, no query runs and an empty list comes back.
  val maxSize = ids.size.coerceAtLeast(1) // in case it's 0 ;-)
  val subLists = ids.chunked(maxSize)
  for (subList in subLists) {
    val idsAsString = subList.joinToString(",")
    val query = "SELECT book_id, endDateYear, endDateMonth, endDateDay FROM readevent WHERE sortOrder = 0 AND book_id IN ($idsAsString)"
    rawQuery(query, object : DatabaseHelper.CursorLooper {
      override fun iterate(i: Int, cursor: DatabaseHelper.WrappedCursor) {
        lastReadStatsList.add(LastReadStats(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)))
      }
    })
  }

  lastReadStatsList
}
