/*
 * Sorts books by cover price, which is stored as whole cents in one extra book column and copied
 * into the result's number field. Price is the primary key in the chosen direction, then author
 * and title ascending, each in display or sort form as the settings choose. Priced books get a
 * price icon and a cell showing the amount formatted in the current currency. A price of zero or
 * below leaves both the icon and the cell untouched.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import com.renvinia.javamobile.android.books.R
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionCoverPrice(title: String, identifier: String, hasSections: Boolean,
                           defaultSortAsc: Boolean, sortClass: SortClass) : SortOption<PartialResultBooksNumber>(
    title, identifier, hasSections, defaultSortAsc, sortClass) {

    override fun getNewPartialResult(count: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(count)
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResultBooksNumber> {
        val comparatorChain = ComparatorChain<PartialResultBooksNumber>()
        // Reversing only the first comparator flips the price order, while authors and titles
        // among equal prices stay ascending.
        comparatorChain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !sortAscending)
        if (sortSettings.ignoreSortNames) {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksNumber>, false)
        } else {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksNumber>, false)
        }
        if (sortSettings.ignoreSortTitles) {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksNumber>, false)
        } else {
            comparatorChain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksNumber>, false)
        }
        return comparatorChain
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(result: PartialResultBooksNumber, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        // The base gets the index just before this option's single column; the price itself sits
        // at countAddition.
        super.updatePartialResult(result, cursor, countAddition - COLUMNS.size, prefs)
        var coverPriceCents = cursor.getInt(countAddition)
        result.number = coverPriceCents
        // Cents go to the formatter unchanged, so 1299 is passed as 1299, and the number field
        // sorts by that same integer.
        if (coverPriceCents > 0) {
            result.leftImageResource = R.drawable.ic_retailprice16
            var cellFieldString = PriceStringUtils.toPriceStringWithCurrency(coverPriceCents, prefs.currentClzCurrency)
            result.cellField = cellFieldString
        }
    }

    override fun getPartialResultsColumns(): List<String> = COLUMNS

    companion object {
        private val COLUMNS: List<String> = listOf(
            DatabaseHelper.compileColumns("book", "coverPriceCents")
        )
    }
}
