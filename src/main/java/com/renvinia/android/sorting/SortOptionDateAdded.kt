/*
 * Sorts books only by the time they were added, read as whole seconds from one extra book column.
 * That value is the sort key, reversed for descending order and with no tie-breaker. It is also
 * the source of the "Added:" cell text.
 */
package com.renvinia.android.sorting

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.Prefs
import java.util.Date
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionDateAdded(title: String, identifier: String, hasSections: Boolean,
                          defaultSortAsc: Boolean, sortClass: SortClass) : SortOption<PartialResultBooksNumber>(title, identifier, hasSections,
    defaultSortAsc, sortClass) {

    override fun getNewPartialResult(count: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(count)
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResultBooksNumber> {
        val comparatorChain = ComparatorChain<PartialResultBooksNumber>()
        // Equal add times have no further comparator, so the stable sort keeps their incoming
        // order.
        comparatorChain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !sortAscending)
        return comparatorChain
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(result: PartialResultBooksNumber, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        super.updatePartialResult(result, cursor, countAddition - COLUMNS.size, prefs)
        val dateAdded = cursor.getInt(countAddition)
        // Seconds are converted to Long before being multiplied by 1000 to build the Date, which
        // avoids Int overflow; for example, 1000 becomes 1000000 ms. Zero or negative values show
        // no text.
        result.cellField = if (dateAdded > 0) "Added: " + CLZStringUtils.localizedDate(Date(dateAdded.toLong()*1000), true) else ""
        result.number = dateAdded
    }

    override fun getPartialResultsColumns(): List<String> = COLUMNS

    companion object {
        private val COLUMNS: List<String> = listOf(
            DatabaseHelper.compileColumns("book", "dateAdded")
        )
    }
}
