/*
 * Sorts book results by series, then issue number, then author and title, and groups them into A–Z
 * sections by the first character of the series sort name. performJoinsForQueryBuilder left-joins
 * the series table so the series names listed in COLUMNS can be selected. updatePartialResult
 * reads those columns back from the cursor into each result. The comparators and section titles
 * then work from those fields, and the cell text combines the series display name with the issue
 * number.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksSeriesIssue
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Series
import com.renvinia.android.util.Prefs
import com.j256.ormlite.stmt.QueryBuilder
import org.apache.commons.collections4.comparators.ComparatorChain
import java.sql.SQLException

class SortOptionSeriesAscIssue(
    optionName: String,
    databaseColumnName: String,
    singleOnly: Boolean,
    isAscending: Boolean,
    sortOptionClass: SortClass
) : SortOption<PartialResultBooksSeriesIssue>(optionName, databaseColumnName, singleOnly, isAscending, sortOptionClass) {

    private val partialResultsColumns = COLUMNS

    /**
     * The series comparator always runs forward, and only the issue order is reversed when
     * sort-by-name is off. So series keep the same order either way, while issues within a series
     * flip. Author and then title break any remaining ties, using display or sort forms as the
     * settings choose.
     */
    override fun getComparatorChain(isSortByNameEnabled: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksSeriesIssue> {
        val chain = ComparatorChain<PartialResultBooksSeriesIssue>()
        chain.addComparator(PartialResultBooksSeriesIssue.COMPARATOR_SERIES)
        chain.addComparator(PartialResultBooksSeriesIssue.COMPARATOR_ISSUE, !isSortByNameEnabled)
        if (settings.ignoreSortNames) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksSeriesIssue>)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksSeriesIssue>)
        }

        if (settings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksSeriesIssue>)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksSeriesIssue>)
        }

        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksSeriesIssue {
        return PartialResultBooksSeriesIssue(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    override fun getSectionTitleForResult(result: PartialResultBooksSeriesIssue, settings: SortSettings): String {
        // Uses the first character of the sort name, so "Alpha" gives "A". A null or empty sort
        // name gives an empty section title.
        return if (!TextUtils.isEmpty(result.seriesSortName)) {
            val title = result.seriesSortName
            title!!.substring(0, 1)
        } else {
            ""
        }
    }

    override fun getSectionTitlesForDirection(isSortByNameEnabled: Boolean): List<String> {
        return getDefaultAZSectionTitles()
    }

    /**
     * The base joins run first. A left join keeps books that have no series, and their series
     * columns read as null. If an SQLException is thrown, it is printed and the query goes on
     * without the series join.
     */
    override fun performJoinsForQueryBuilder(databaseHelper: DatabaseHelper, queryBuilder: QueryBuilder<out Collectible, Int>) {
        super.performJoinsForQueryBuilder(databaseHelper, queryBuilder)
        try {
            val sqb = databaseHelper.getDaoForClass(Series::class.java).queryBuilder()
            queryBuilder.leftJoin(sqb)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(
        partialResultBooksSeriesIssue: PartialResultBooksSeriesIssue,
        cursor: DatabaseHelper.WrappedCursor,
        columnIndex: Int,
        prefs: Prefs
    ) {
        var columnIndex = columnIndex
        // The base class reads through the index moved back by COLUMNS.size. This option's three
        // columns start at columnIndex itself, in COLUMNS order, and each read advances the index
        // by one.
        super.updatePartialResult(partialResultBooksSeriesIssue, cursor, columnIndex - COLUMNS.size, prefs)

        val seriesDisplayName = cursor.getString(columnIndex++)
        val seriesSortName = cursor.getString(columnIndex++)

        var issueNumber = cursor.getString(columnIndex++)
        // An issue number of "0" is treated as no issue number
        if ("0" == issueNumber) {
            issueNumber = null
        }
        partialResultBooksSeriesIssue.seriesDisplayName = seriesDisplayName
        partialResultBooksSeriesIssue.seriesSortName = seriesSortName
        partialResultBooksSeriesIssue.issueNumber = issueNumber

        // This runs after the "0" check, so an issue of "0" reaches the cell text as null.
        partialResultBooksSeriesIssue.cellField = CLZStringUtils.concatWithSeparator(seriesDisplayName, issueNumber, " - ")
    }

    companion object {
        /**
         * The order here must match the reads in updatePartialResult: series display name, series
         * sort name, then issue number.
         */
        private val COLUMNS = listOf(
            DatabaseHelper.compileColumns("series", "displayname"),
            DatabaseHelper.compileColumns("series", "sortname"),
            DatabaseHelper.compileColumns("book", "issueNumber")
        )
    }
}
