/*
 * Sorts book rows by page count, read from the pageCount column the query adds.
 * updatePartialResult keeps the count as the sort number and builds a cell string for positive
 * counts. getComparatorChain orders by count first, then by author, then by title.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionNumPages(
    name: String,
    label: String,
    ascending: Boolean,
    isDefault: Boolean,
    sortClass: SortClass
) : SortOption<PartialResultBooksNumber>(name, label, ascending, isDefault, sortClass) {

    companion object {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "pageCount"))
    }

    private val partialResultsColumns: List<String> = COLUMNS

    override fun getComparatorChain(
        ascending: Boolean,
        settings: SortSettings
    ): ComparatorChain<PartialResultBooksNumber> {
        val chain = ComparatorChain<PartialResultBooksNumber>()
        // Only the count comparator follows the requested direction; the author and title
        // tie-breakers pass false and stay ascending.
        chain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !ascending)
        if (settings.ignoreSortNames) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksNumber>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksNumber>, false)
        }
        if (settings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksNumber>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksNumber>, false)
        }
        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(
        partialResult: PartialResultBooksNumber,
        wc: DatabaseHelper.WrappedCursor,
        offset: Int,
        prefs: Prefs,
    ) {
        // The base class gets the offset minus this class's one column, so it reads the columns
        // before ours.
        super.updatePartialResult(partialResult, wc, offset - COLUMNS.size, prefs)
        val num = wc.getInt(offset)
        partialResult.number = num
        // A count of 1 gives "1 page" and 250 gives "250 pages"; zero or less leaves cellField
        // unset, while number still holds the value for sorting.
        if (num > 0) {
            partialResult.cellField = num.toString() + if (num == 1) " page" else " pages"
        }
    }
}
