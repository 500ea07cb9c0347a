/*
 * Builds a map from each Book id to a ClzId wrapping its clzID string, reading only those two
 * columns. On SQLException it returns whatever was collected.
 */
package com.renvinia.android.database

import com.renvinia.android.ClzId
import com.renvinia.android.entity.Book
import java.sql.SQLException

internal suspend fun DatabaseHelperBooks.collectibleIdClzIdMapQuery(): Map<Int, ClzId> {
  val clzIds = HashMap<Int, ClzId>()

  try {
    val dao = getDaoForClass(Book::class.java)
    val builder = dao.queryBuilder()
    builder.selectColumns("id", "clzID")
    DatabaseHelper.loopCursorForQuery(dao, builder) { _, cursor ->
      val id = cursor.getInt(0)
      val clzId = cursor.getString(1)
      // A repeated id would overwrite the earlier entry.
      clzIds[id] = ClzId(clzId)
    }
  } catch (e: SQLException) {
    e.printStackTrace()
  }

  return clzIds
}
