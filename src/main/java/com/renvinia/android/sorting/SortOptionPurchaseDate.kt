/*
 * Sorts books by purchase date and builds the list cell text for that date. getComparatorChain
 * orders by year, then month, then day, and breaks ties by author and then title.
 * updatePartialResult fills a PartialResultBooksDate from the three cursor columns listed in
 * COLUMNS, in year, month, day order. shouldShowInListView returns true.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksDate
import com.renvinia.android.util.Prefs
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionPurchaseDate(name: String, key: String, hasSortTitles: Boolean, hasSortNames: Boolean, sortClass: SortClass) : SortOption<PartialResultBooksDate>(name, key, hasSortTitles, hasSortNames, sortClass) {

    /**
     * Only the three date comparators take the reverse flag !ascending. Author and title always
     * pass false, so two books bought on the same day stay A to Z even in a descending sort.
     */
    public override fun getComparatorChain(ascending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResultBooksDate> {
        val chain: ComparatorChain<PartialResultBooksDate> = ComparatorChain<PartialResultBooksDate>()
        chain.addComparator(PartialResultBooksDate.COMPARATOR_YEAR, !ascending)
        chain.addComparator(PartialResultBooksDate.COMPARATOR_MONTH, !ascending)
        chain.addComparator(PartialResultBooksDate.COMPARATOR_DAY, !ascending)
        if (sortSettings.ignoreSortNames) {
            // The cast changes only the static type. A comparator over PartialResultBooks can
            // compare PartialResultBooksDate values, because the subtype is a PartialResultBooks.
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksDate>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksDate>, false)
        }
        if (sortSettings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksDate>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksDate>, false)
        }
        return chain
    }

    public override fun getPartialResultsColumns(): List<String> = COLUMNS

    public override fun getNewPartialResult(id: Int): PartialResultBooksDate {
        return PartialResultBooksDate(id)
    }

    public override fun shouldShowInListView(): Boolean {
        return true
    }

    public override fun updatePartialResult(date: PartialResultBooksDate, cursor: DatabaseHelper.WrappedCursor, columnIndex: Int, prefs: Prefs) {
        // columnIndex points at this option's first column, and the base call gets the index three
        // before it. For example, at 10 the base receives 7, and year, month and day are read from
        // 10, 11 and 12.
        super.updatePartialResult(date, cursor, columnIndex - COLUMNS.size, prefs)
        date.dateYear = cursor.getInt(columnIndex)
        date.dateMonth = cursor.getInt(columnIndex + 1)
        date.dateDay = cursor.getInt(columnIndex + 2)
        // A null or empty localized date sets the cell to "", so a book with no purchase date
        // shows a blank cell rather than a bare "Purchased: ".
        val dateString: String? = CLZStringUtils.localizedDate(date.dateYear, date.dateMonth, date.dateDay, true)
        if (!TextUtils.isEmpty(dateString)) {
            val cellField = "Purchased: " + dateString
            date.cellField = cellField
        } else {
            date.cellField = ""
        }
    }

    companion object {
        private val COLUMNS: List<String> = listOf(
            DatabaseHelper.compileColumns("book", "purchaseDateYear"),
            DatabaseHelper.compileColumns("book", "purchaseDateMonth"),
            DatabaseHelper.compileColumns("book", "purchaseDateDay")
        )
    }
}
