/*
 * Sorts book results by original publication date and shows that date in the list cell. The query
 * adds the year, month and day columns listed in COLUMNS. updatePartialResult copies those three
 * values from the cursor into a PartialResultBooksDate and builds the cell text.
 * getComparatorChain orders the results by year, month and day, then by author and title.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksDate
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionOriginalPublicationDate(name: String,
                                        title: String,
                                        isAscending: Boolean,
                                        isDefaultSortForSortClass: Boolean,
                                        sortClass: SortClass
) : SortOption<PartialResultBooksDate>(name, title, isAscending, isDefaultSortForSortClass, sortClass)
{
    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksDate {
        return PartialResultBooksDate(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return COLUMNS
    }

    override fun updatePartialResult(partialResult: PartialResultBooksDate, globalFilter: DatabaseHelper.WrappedCursor, columnIndex: Int, prefs: Prefs) {
        // The base class gets an index moved back by this option's column count. With columnIndex
        // 10, the base receives 7, while the date is read below from 10, 11 and 12.
        super.updatePartialResult(partialResult, globalFilter, columnIndex - COLUMNS.size, prefs)

        val year = globalFilter.getInt(columnIndex + 0)
        val month = globalFilter.getInt(columnIndex + 1)
        val day = globalFilter.getInt(columnIndex + 2)

        partialResult.dateYear = year
        partialResult.dateMonth = month
        partialResult.dateDay = day

        val dateString = CLZStringUtils.localizedDate(year, month, day, true)
        // If the localized date text comes back empty, the cell is cleared instead of showing the
        // bare prefix.
        if (!TextUtils.isEmpty(dateString)) {
            partialResult.cellField = "Original: $dateString"
        } else {
            partialResult.cellField = ""
        }
    }

    override fun getComparatorChain(isReverseSort: Boolean, sortSettings: SortSettings): ComparatorChain<*> {
        val comparatorChain = ComparatorChain<PartialResultBooks>()
        // In ComparatorChain the boolean is the reverse flag, so the date keys run reversed when
        // isReverseSort is false and in natural order when it is true. The casts let these
        // comparators share one chain with the base-type comparators.
        comparatorChain.addComparator(PartialResultBooksDate.COMPARATOR_YEAR as Comparator<PartialResultBooks>, !isReverseSort)
        comparatorChain.addComparator(PartialResultBooksDate.COMPARATOR_MONTH as Comparator<PartialResultBooks>, !isReverseSort)
        comparatorChain.addComparator(PartialResultBooksDate.COMPARATOR_DAY as Comparator<PartialResultBooks>, !isReverseSort)
        // The later comparators only break ties: books with the same year, month and day are
        // ordered by author name, then by title, both always forward.
        if (sortSettings.ignoreSortNames) {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME)
        } else {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME)
        }
        if (sortSettings.ignoreSortTitles) {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_TITLE)
        } else {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE)
        }
        return comparatorChain
    }

    companion object {

        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "originalPublicationDateYear"),
                                     DatabaseHelper.compileColumns("book", "originalPublicationDateMonth"),
                                     DatabaseHelper.compileColumns("book", "originalPublicationDateDay"))
    }
}
