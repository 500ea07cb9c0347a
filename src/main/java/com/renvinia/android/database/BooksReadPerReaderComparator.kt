/*
 * Orders BooksPerReader entries by count, highest first; any other argument type fails the cast.
 */
package com.renvinia.android.database

class BooksReadPerReaderComparator<T> : Comparator<Any> {
  override fun compare(lhs: Any, rhs: Any): Int {
    val count1 = (lhs as BooksPerReader).count
    val count2 = (rhs as BooksPerReader).count
    return count2.compareTo(count1)
  }
}
