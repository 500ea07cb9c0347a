/*
 * Quick search for books. It joins book to author through the book-author link ordered by
 * sortorder, then ORs five LIKE patterns over quickSearchTitle and quickSearchAuthor that match
 * the normalized string at the start of the text or of a word. Each row is one book-author pair.
 * Rows are merged by book id in a LinkedHashMap, so each QuickSearchResultBooks gathers its
 * authors in link order. An empty search string returns an empty list, and an SQLException returns
 * the books gathered so far.
 */
package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.entity.Author
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.manytomany.BookAuthor
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DatabaseHelperBooks.quickSearchResultsQuery(quickSearchString: String, databaseFilter: DatabaseFilter, numResults: Int): List<QuickSearchResultBooks> = withContext(Dispatchers.IO) {
  val quickSearchResultsList: MutableList<QuickSearchResultBooks> = java.util.ArrayList()
  val results = java.util.LinkedHashMap<Int, QuickSearchResultBooks>()
  // Without a search string no query runs and the empty list is returned.
  if (!TextUtils.isEmpty(quickSearchString)) {
    val string = CLZStringUtils.normalizeForSearching(quickSearchString)
    try {
      val authorQB = getDaoForClass(Author::class.java).queryBuilder()
      val bookAuthorQB = getDaoForClass(BookAuthor::class.java).queryBuilder()
      bookAuthorQB.orderBy("sortorder", true)
      bookAuthorQB.leftJoin(authorQB)
      val queryBuilder = getFilteredCollectibleQueryBuilder(DatabaseFilter.justCollectionHash(databaseFilter))
      queryBuilder.queryBuilder.leftJoin(bookAuthorQB)
      queryBuilder.queryBuilder.selectRaw(
          DatabaseHelper.compileColumns("book", "id"),
          DatabaseHelper.compileColumns("book", "title"),
          DatabaseHelper.compileColumns("book", "year"),
          DatabaseHelper.compileColumns("author", "displayname"),
          DatabaseHelper.compileColumns("book", "frontCoverLargePath"),
      )
      queryBuilder.queryBuilder.orderBy("index", false)
      // single quotes are doubled because the LIKE values are written into the SQL literally
      val endStringName = string.replace("'", "''")
      // The LIKEs are appended to the where already opened by the filtered builder, or to a new
      // one. or(5) folds the five patterns into one clause, so finishWhere joins that clause with
      // the numClauses added by the filter. With search "ann", "anna karenina" matches the first
      // pattern and "the ann" the second.
      val where = queryBuilder.where ?: queryBuilder.queryBuilder.where()
      val numClauses = queryBuilder.numClauses
      where.like("quickSearchTitle", "$endStringName%")
      where.like("quickSearchTitle", "% $endStringName%")
      where.like("quickSearchAuthor", "$endStringName%")
      where.like("quickSearchAuthor", "% $endStringName%")
      // The authors are stored one per line, so this matches the start of any later author.
      where.like("quickSearchAuthor", "%\n$endStringName%")
      where.or(5)
      queryBuilder.finishWhere(numClauses + 1)

      // The limit counts joined rows, not books, so a book with several authors uses several rows
      // and fewer than numResults books may come back.
      queryBuilder.queryBuilder.limit(numResults.toLong())

      DatabaseHelper.loopCursorForQuery<Book>(getDaoForClass(Book::class.java), queryBuilder.queryBuilder) { i, cursor ->
        val id = cursor.getInt(0)
        val title = cursor.getString(1)
        val year = cursor.getString(2)
        val author = cursor.getString(3)
        val imagePath = cursor.getString(4)

        // A book with two authors yields two rows; the second finds the existing entry and only
        // adds its author.
        var quickSearchResultBooks = results[id]
        if (quickSearchResultBooks == null) {
          quickSearchResultBooks = QuickSearchResultBooks(id, title, year, imagePath)
          results[id] = quickSearchResultBooks
        }
        quickSearchResultBooks.addAuthor(author)
      }
    } catch (e: SQLException) {
      e.printStackTrace()
    }
  }
  // LinkedHashMap values keep the query's index order.
  quickSearchResultsList.addAll(results.values)
  quickSearchResultsList
}
