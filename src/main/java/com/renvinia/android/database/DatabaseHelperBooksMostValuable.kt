/*
 * Ranks the filtered books by value and returns up to max of them as full Book entities, most
 * valuable first. One pass reads only id and three price columns, keeping each book's first
 * positive price. The kept pairs are then sorted by value, and each book is fetched by id in that
 * order. On SQLException the trace is printed and whatever books were already loaded are returned.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.Book
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DatabaseHelperBooks.mostValuableQuery(filter: DatabaseFilter, max: Int, fallbackToCoverPrice: Boolean): List<Book> = withContext(Dispatchers.IO) {
  val books: MutableList<Book> = java.util.ArrayList()
  try {
    val tempMostValuable: MutableList<TempMostValuable> = java.util.ArrayList()
    val queryBuilder = getFilteredCollectibleQueryBuilder(filter)
    queryBuilder.finishWhere()
    queryBuilder.queryBuilder.selectRaw("id", "currentValueCents", "coreValueCents", "coverPriceCents")
    DatabaseHelper.loopCursorForQuery(getDaoForClass(Book::class.java), queryBuilder.queryBuilder) { i, cursor ->
      val id = cursor.getInt(0)
      val currentValue = cursor.getInt(1)
      val coreValue = cursor.getInt(2)
      val coverPrice = cursor.getInt(3)
      // Current value wins over core value, which wins over cover price; for example current 0,
      // core 1500, cover 2000 gives 1500, and a book with no positive price is dropped.
      var value = 0
      if (currentValue > 0) {
        value = currentValue
      } else if (coreValue > 0) {
        value = coreValue
      } else if (fallbackToCoverPrice && coverPrice > 0) {
        value = coverPrice
      }
      if (value > 0) {
        tempMostValuable.add(TempMostValuable(id, value))
      }
    }
    // Subtracting the first value from the second orders the list highest value first.
    val tempMostValuableComparator = Comparator { tmv1: TempMostValuable, tmv2: TempMostValuable -> tmv2.value - tmv1.value }
    if (tempMostValuable.size > 1) {
      java.util.Collections.sort(tempMostValuable, tempMostValuableComparator)
    }
    val bookDao = getDaoForClass(Book::class.java)
    var i = 0
    // An id whose queryForId returns null is skipped but still uses up one of the max slots.
    while (i < max && i < tempMostValuable.size) {
      val id = tempMostValuable[i].id
      val book = bookDao.queryForId(id)
      if (book != null) {
        books.add(book)
      }
      i++
    }
  } catch (e: SQLException) {
    e.printStackTrace()
  }
  books
}
