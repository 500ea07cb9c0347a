/*
 * Sorts books by the quantity column, then by author and then title. It reads one integer per book
 * into a PartialResultBooksNumber. Unlike the purchase price option, shouldShowInListView returns
 * false and no cell text is set.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.Prefs
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionQuantity(name: String, key: String, hasSortTitles: Boolean, hasSortNames: Boolean, sortClass: SortClass) : SortOption<PartialResultBooksNumber>(name, key, hasSortTitles, hasSortNames, sortClass) {

    public override fun getComparatorChain(ascending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResultBooksNumber> {
        val chain: ComparatorChain<PartialResultBooksNumber> = ComparatorChain<PartialResultBooksNumber>()
        // The requested direction applies only to quantity. The author and title tie-breakers
        // always stay ascending.
        chain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !ascending)
        if (sortSettings.ignoreSortNames) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksNumber>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksNumber>, false)
        }
        if (sortSettings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksNumber>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksNumber>, false)
        }
        return chain
    }

    public override fun getPartialResultsColumns(): List<String> = COLUMNS

    public override fun getNewPartialResult(id: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(id)
    }

    public override fun shouldShowInListView(): Boolean {
        // This differs from the purchase date and price options, which return true, and matches
        // updatePartialResult, which sets no cellField.
        return false
    }

    public override fun updatePartialResult(number: PartialResultBooksNumber, cursor: DatabaseHelper.WrappedCursor, columnIndex: Int, prefs: Prefs) {
        // With one column in COLUMNS, the base gets columnIndex - 1.
        super.updatePartialResult(number, cursor, columnIndex - COLUMNS.size, prefs)
        // The only value filled here is the number that COMPARATOR_NUMBER sorts on.
        number.number = cursor.getInt(columnIndex)
    }

    companion object {
        private val COLUMNS: List<String> = listOf(DatabaseHelper.compileColumns("book", "quantity"))
    }
}
