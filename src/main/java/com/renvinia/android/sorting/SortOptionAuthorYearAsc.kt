/*
 * Orders books by author and, within each author, by publication date ascending. Year is compared
 * from the result's own fields, while month and day are read from two extra book columns in
 * updatePartialResult. The author name follows the requested direction, but the date keys are
 * never reversed, so an author's books stay oldest first either way. Sections use the author
 * name's first character, and the header list is reversed for descending order.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksReleaseYear
import com.renvinia.android.util.Prefs
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionAuthorYearAsc(
    title: String,
    identifier: String,
    hasSections: Boolean,
    defaultSortAsc: Boolean,
    sortClass: SortClass,
) : SortOption<PartialResultBooksReleaseYear>(title, identifier, hasSections, defaultSortAsc, sortClass) {

    override fun getNewPartialResult(count: Int): PartialResultBooksReleaseYear {
        return PartialResultBooksReleaseYear(count)
    }

    override fun getComparatorChain(
        sortAscending: Boolean,
        sortSettings: SortSettings,
    ): ComparatorChain<PartialResultBooksReleaseYear> {
        val comparatorChain = ComparatorChain<PartialResultBooksReleaseYear>()
        // ignoreSortNames picks the displayed author name over the sort name.
        // getSectionTitleForResult makes the same choice, so headers match the order.
        if (sortSettings.ignoreSortNames) {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksReleaseYear>, !sortAscending)
        } else {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksReleaseYear>, !sortAscending)
        }
        // Year, then month, then day break ties for the same author. Passing false keeps each one
        // ascending; for example, equal years with months 3 and 11 put month 3 first.
        comparatorChain.addComparator(PartialResultBooksReleaseYear.COMPARATOR_YEAR, false)
        comparatorChain.addComparator(PartialResultBooksReleaseYear.COMPARATOR_MONTH, false)
        comparatorChain.addComparator(PartialResultBooksReleaseYear.COMPARATOR_DAY, false)
        return comparatorChain
    }

    override fun shouldShowInListView(): Boolean {
        return false
    }

    override fun updatePartialResult(
        result: PartialResultBooksReleaseYear,
        cursor: DatabaseHelper.WrappedCursor,
        countAddition: Int,
        prefs: Prefs,
    ) {
        super.updatePartialResult(result, cursor, countAddition - COLUMNS.size, prefs)
        // Month is read at countAddition and day at countAddition + 1, matching the order of
        // COLUMNS.
        result.releaseDateMonth = cursor.getInt(countAddition)
        result.releaseDateDay = cursor.getInt(countAddition + 1)
    }

    override fun getSectionTitleForResult(result: PartialResultBooksReleaseYear, sortSettings: SortSettings): String {
        if (sortSettings.ignoreSortNames) {
            if (!TextUtils.isEmpty(result.authorsNormalizedDisplayNameString)) {
                // Only the first character becomes the header. A null or empty name falls through
                // to the empty title.
                return result.authorsNormalizedDisplayNameString.substring(0, 1)
            }
        } else {
            if (!TextUtils.isEmpty(result.authorsSortNameString)) {
                return result.authorsSortNameString.substring(0, 1)
            }
        }
        return ""
    }

    override fun getSectionTitlesForDirection(ascending: Boolean): List<String> {
        if (ascending) {
            return getDefaultAZSectionTitles()
        }
        // asReversed gives a reversed view, so "#" comes last when descending.
        return getDefaultAZSectionTitles().asReversed()
    }

    override fun getPartialResultsColumns(): List<String> = COLUMNS

    companion object {
        private val COLUMNS: List<String> = listOf(
            DatabaseHelper.compileColumns("book", "publicationDateMonth"),
            DatabaseHelper.compileColumns("book", "publicationDateDay"),
        )
    }
}
