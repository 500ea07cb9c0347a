/*
 * Sorts book results by release date, by year, then month, then day, and shows each book's
 * localized release date as its cell text. getPartialResultsColumns adds the month and day columns
 * to the query. updatePartialResult then reads them back from the cursor in that same order, after
 * the base class has filled its own fields. It relies on releaseYear already holding a value,
 * since this class reads it but never assigns it.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooksReleaseYear
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionReleaseYear(
    optionName: String,
    databaseColumnName: String,
    singleOnly: Boolean,
    isAscending: Boolean,
    sortOptionClass: SortClass
) : SortOption<PartialResultBooksReleaseYear>(optionName, databaseColumnName, singleOnly, isAscending, sortOptionClass) {
    private val partialResultsColumns = COLUMNS

    /**
     * All three date parts are reversed together whenever sort-by-name is off. No author or title
     * tie-breaker follows the day comparator.
     */
    override fun getComparatorChain(isSortByNameEnabled: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksReleaseYear> {
        val chain = ComparatorChain<PartialResultBooksReleaseYear>()
        chain.addComparator(PartialResultBooksReleaseYear.COMPARATOR_YEAR, !isSortByNameEnabled)
        chain.addComparator(PartialResultBooksReleaseYear.COMPARATOR_MONTH, !isSortByNameEnabled)
        chain.addComparator(PartialResultBooksReleaseYear.COMPARATOR_DAY, !isSortByNameEnabled)

        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksReleaseYear {
        return PartialResultBooksReleaseYear(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(
        partialResultBooksReleaseYear: PartialResultBooksReleaseYear,
        cursor: DatabaseHelper.WrappedCursor,
        columnIndex: Int,
        prefs: Prefs
    ) {
        var columnIndex = columnIndex
        // This option's own columns start at columnIndex, and the base class is handed the index
        // moved back by COLUMNS.size. With columnIndex 7, the base gets 5, month is read at 7 and
        // day at 8.
        super.updatePartialResult(partialResultBooksReleaseYear, cursor, columnIndex - COLUMNS.size, prefs)

        val month = cursor.getInt(columnIndex++)
        val day = cursor.getInt(columnIndex++)

        partialResultBooksReleaseYear.releaseDateMonth = month
        partialResultBooksReleaseYear.releaseDateDay = day
        // The year comes from the partial result, while month and day are the values just read
        // from the cursor.
        val dateText = CLZStringUtils.localizedDate(
            partialResultBooksReleaseYear.releaseYear,
            partialResultBooksReleaseYear.releaseDateMonth,
            partialResultBooksReleaseYear.releaseDateDay,
            true
        )

        // isEmpty is also true for a null result, so the cell is blank rather than null when no
        // date text comes back.
        if (!TextUtils.isEmpty(dateText)) {
            partialResultBooksReleaseYear.cellField = dateText
        } else {
            partialResultBooksReleaseYear.cellField = ""
        }
    }

    companion object {
        /**
         * The order here must match the reads in updatePartialResult: month first, then day.
         */
        private val COLUMNS = listOf(
            DatabaseHelper.compileColumns("book", "publicationDateMonth"),
            DatabaseHelper.compileColumns("book", "publicationDateDay")
        )
    }
}
