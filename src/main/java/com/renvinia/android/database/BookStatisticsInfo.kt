/*
 * Fetches per-book numbers (id, quantity, page count and four cent amounts) for a list of
 * collectible ids and returns one BookStatisticsInfo per matching row. Ids are queried in chunks,
 * and each chunk's rows are appended to one shared list.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.Book
import com.renvinia.android.util.TIntListUtils
import com.j256.ormlite.dao.Dao
import gnu.trove.list.TIntList
import java.sql.SQLException

suspend fun DatabaseHelperBooks.getBookStatisticsInfo(collectibleIds: TIntList): List<BookDatabase.BookStatisticsInfo> {
  val bookStatisticsInfoList = mutableListOf<BookDatabase.BookStatisticsInfo>()

  // Chunks of at most 100 ids keep each IN clause short; 250 ids give three queries of 100, 100
  // and 50.
  val idLists = TIntListUtils.splitList(collectibleIds, 100)
  try {
    for (idList in idLists) {
      val bookDao: Dao<Book, Int> = getDaoForClass(Book::class.java)
      val queryBuilder = bookDao.queryBuilder()

      queryBuilder.where().raw(DatabaseHelper.compileColumns(getCollectibleTableName(), "id") + " in (" + TIntListUtils.commaSeparatedString(idList) + ")")
      // The cursor below reads these columns by position, so this order must match the
      // constructor's argument order.
      queryBuilder.selectRaw(
        DatabaseHelper.compileColumns("book", "id"),
        DatabaseHelper.compileColumns("book", "quantity"),
        DatabaseHelper.compileColumns("book", "pageCount"),
        DatabaseHelper.compileColumns("book", "coverPriceCents"),
        DatabaseHelper.compileColumns("book", "purchasePriceCents"),
        DatabaseHelper.compileColumns("book", "currentValueCents"),
        DatabaseHelper.compileColumns("book", "coreValueCents")
      )

      DatabaseHelper.loopCursorForQuery(bookDao, queryBuilder) { _, cursor ->
        bookStatisticsInfoList.add(
          BookDatabase.BookStatisticsInfo(
            cursor.getInt(0),
            cursor.getInt(1),
            cursor.getInt(2),
            cursor.getInt(3),
            cursor.getInt(4),
            cursor.getInt(5),
            cursor.getInt(6)
          )
        )
      }
    }
  } catch (e: SQLException) {
    // A failing chunk ends the loop, and rows gathered from earlier chunks are still returned.
    e.printStackTrace()
  }

  return bookStatisticsInfoList
}
