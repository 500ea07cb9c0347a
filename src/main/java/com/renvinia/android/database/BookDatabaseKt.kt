package com.renvinia.android.database

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper.WrappedCursor
import com.renvinia.android.entity.Author
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.manytomany.BookAuthor
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.sql.SQLException
import java.util.regex.Pattern

/**
 * Returns up to max books ranked by value, highest first; a book with no positive value is left
 * out, and max of zero or less gives an empty list.
 */
suspend fun DatabaseHelperBooks.getMostValuable(
    filter: DatabaseFilter,
    max: Int,
    fallbackToCoverPrice: Boolean
): MutableList<Book> = withContext(Dispatchers.IO) {
    val fullList = ArrayList<Book>()

    try {
        val list: MutableList<BookValue> = ArrayList()

        val dfqb = getFilteredCollectibleQueryBuilder(filter)

        val qb: QueryBuilder<*, *> = dfqb.queryBuilder

        dfqb.finishWhere()

        // Column order here must match the cursor indexes 0 to 3 read below.
        qb.selectRaw(
            "id",
            "currentValueCents",
            "coreValueCents",
            "coverPriceCents"
        )

        val dao = getDaoForClass(Book::class.java)
        DatabaseHelper.loopCursorForQuery(dao, qb) { _, cursor: WrappedCursor ->
            val id = cursor.getInt(0)
            val currentValueCents = cursor.getInt(1)
            val coreValueCents = cursor.getInt(2)
            val coverPriceCents = cursor.getInt(3)

            // Precedence is current value, then core value, then cover price only when
            // fallbackToCoverPrice is set. For example, current 0, core 1200 and cover 900 gives
            // 1200.
            var currentValue: Int = 0
            if (currentValueCents > 0) {
                currentValue = currentValueCents
            } else if (coreValueCents > 0) {
                currentValue = coreValueCents
            } else if (fallbackToCoverPrice && (coverPriceCents > 0)) {
                currentValue = coverPriceCents
            }

            if (currentValue > 0) {
                list.add(BookValue(id, currentValue))
            }
        }

        if (list.size > 1) {
            list.sortWith(object : Comparator<BookValue> {
                override fun compare(left: BookValue, right: BookValue): Int {
                    // Right minus left sorts descending, so the most valuable book comes first.
                    return right.value - left.value
                }
            })
        }

        val booksDao = getDaoForClass(Book::class.java)

        var i = 0
        while (i < max && i < list.size) {
            val nextBook = list[i]
            // Books are loaded one by one in ranked order; an id that loads as null is skipped, so
            // fewer than max books may come back.
            val b = booksDao.queryForId(nextBook.id)
            if (b != null) {
                fullList.add(b)
            }
            i++
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    fullList
}

suspend fun DatabaseHelperBooks.getQuickSearchResultsForString(
    quickSearchString: String?,
    databaseFilter: DatabaseFilter?,
    numResults: Int
): MutableList<QuickSearchResultBooks> = withContext(Dispatchers.IO) {
    val results: MutableList<QuickSearchResultBooks> = ArrayList<QuickSearchResultBooks>()

    // Groups the rows per book id, collecting the authors of each book
    val collIdResultMap = HashMap<Int, QuickSearchResultBooks>()

    // A null or empty search string returns an empty list without querying.
    if (!TextUtils.isEmpty(quickSearchString)) {
        val searchString = CLZStringUtils.normalizeForSearching(quickSearchString)!!
        try {
            val authorsDao = getDaoForClass(Author::class.java)
            val authorsQBuilder = authorsDao.queryBuilder()

            val bookAuthorsDao = getDaoForClass(BookAuthor::class.java)
            val bookAuthorsQBuilder = bookAuthorsDao.queryBuilder()
            bookAuthorsQBuilder.orderBy("sortorder", true)

            bookAuthorsQBuilder.leftJoin(authorsQBuilder)

            val dfqb = getFilteredCollectibleQueryBuilder(
                DatabaseFilter.justCollectionHash(
                    databaseFilter
                )
            )
            val qb = dfqb.queryBuilder

            // The left joins give one row per author, so a book with several authors appears in
            // several rows.
            qb.leftJoin(bookAuthorsQBuilder)

            qb.selectRaw(
                DatabaseHelper.compileColumns(
                    "book",
                    "id"
                ),
                DatabaseHelper.compileColumns(
                    "book",
                    "title"
                ),
                DatabaseHelper.compileColumns(
                    "book",
                    "year"
                ),
                DatabaseHelper.compileColumns(
                    "author",
                    "displayname"
                ),
                DatabaseHelper.compileColumns(
                    "book",
                    "frontCoverLargePath"
                )
            )

            qb.orderBy("index", false)

            var w: Where<*, *>? = dfqb.where
            if (w == null) {
                w = qb.where()
            }

            val numClauses = dfqb.numClauses

            var s: String?

            s = Pattern.compile("'").matcher(searchString).replaceAll("''")

            // "$s%" matches at the start of the field, "% $s%" at the start of any later word.
            w.like("quickSearchTitle", "$s%")

            s = Pattern.compile("'").matcher(searchString).replaceAll("''")
            w.like("quickSearchTitle", "% $s%")

            s = Pattern.compile("'").matcher(searchString).replaceAll("''")
            w.like("quickSearchAuthor", "$s%")

            s = Pattern.compile("'").matcher(searchString).replaceAll("''")
            w.like("quickSearchAuthor", "% $s%")

            s = Pattern.compile("'").matcher(searchString).replaceAll("''")

            w.like(
                "quickSearchAuthor", """
         %
         $s%
         """.trimIndent()
            )

            // Joins the five LIKE clauses above into one OR group.
            w.or(5)

            // The OR group counts as one clause on top of the filter's own numClauses.
            dfqb.finishWhere(numClauses + 1)

            // The limit counts joined rows, not books, so multi-author books can yield fewer than
            // numResults results.
            qb.limit(numResults.toLong())

            val dao = getDaoForClass(Book::class.java)
            DatabaseHelper.loopCursorForQuery(dao, qb) { _, cursor: WrappedCursor ->
                val id = cursor.getInt(0)
                val title = cursor.getString(1)
                val year = cursor.getString(2)
                var author: String? = cursor.getString(3)

                val coverPath = cursor.getString(4)

                // Rows of the same book share one result, and each row adds its author in
                // sortorder.
                var qsr: QuickSearchResultBooks? = collIdResultMap.get(id)

                if (qsr == null) {
                    qsr = QuickSearchResultBooks(id, title, year, coverPath)
                    collIdResultMap.put(id, qsr)
                }

                qsr.addAuthor(author)
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    results.addAll(collIdResultMap.values)
    results
}

suspend fun DatabaseHelperBooks.getSoldStatisticsInfo(
    databaseFilter: DatabaseFilter
): BookSoldStatisticsInfo = withContext(Dispatchers.IO) {
    var fullValueCents = 0
    var fullNumItems = 0
    var fullCostCents = 0

    try {
        val dao = getDaoForClass(Book::class.java)

        val dfqb = getFilteredCollectibleQueryBuilder(databaseFilter)
        val qb = dfqb.queryBuilder

        dfqb.finishWhere()

        qb.selectRaw(
            DatabaseHelper.compileColumns(
                "book",
                "purchasePriceCents"
            ),
            DatabaseHelper.compileColumns(
                "book",
                "quantity"
            ),
            DatabaseHelper.compileColumns(
                "book",
                "soldPriceCents"
            )
        )


        DatabaseHelper.loopCursorForQuery(dao, qb) { _, c: WrappedCursor ->
            val purchasePriceCents = c.getInt(0)
            val quantity = c.getInt(1)
            val soldPrice = c.getInt(2)

            // Only sold books count, each weighted by quantity. For example, sold 1500, purchase
            // 1000 and quantity 2 add 3000 value, 2 items and 2000 cost.
            if (soldPrice > 0) {
                fullValueCents += soldPrice * quantity
                fullNumItems += quantity
                fullCostCents += purchasePriceCents * quantity
            }
        }
    } catch (e: SQLException) {
        e.printStackTrace()
    }

    BookSoldStatisticsInfo(fullValueCents, fullNumItems, fullCostCents)
}
