/*
 * Sorts books by the integer value in the purchasePriceCents column and shows it as a currency
 * string in the list cell. The chain puts price first, then author and then title, the same
 * pattern the date option uses. updatePartialResult reads one column into a
 * PartialResultBooksNumber, and shouldShowInListView returns true.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.CLZCurrency
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionPurchasePrice(name: String, key: String, hasSortTitles: Boolean, hasSortNames: Boolean, sortClass: SortClass) : SortOption<PartialResultBooksNumber>(name, key, hasSortTitles, hasSortNames, sortClass) {

    public override fun getComparatorChain(ascending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResultBooksNumber> {
        val chain: ComparatorChain<PartialResultBooksNumber> = ComparatorChain<PartialResultBooksNumber>()
        // Only the price comparator follows the requested direction. The author and title
        // tie-breakers stay ascending.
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
        return true
    }

    public override fun updatePartialResult(number: PartialResultBooksNumber, cursor: DatabaseHelper.WrappedCursor, columnIndex: Int, prefs: Prefs) {
        // COLUMNS has one entry, so the base receives columnIndex - 1.
        super.updatePartialResult(number, cursor, columnIndex - COLUMNS.size, prefs)
        val price: Int = cursor.getInt(columnIndex)
        number.number = price
        // The raw value is stored for sorting in every case, but only a positive price sets
        // cellField. For 0 or a negative value, this method leaves cellField as it was. A price
        // such as 1299 is passed unchanged, with the preference's current currency, to
        // PriceStringUtils.
        if (price > 0) {
            val currentClzCurrency: CLZCurrency = prefs.currentClzCurrency
            val cellString: String? = PriceStringUtils.toPriceStringWithCurrency(price, currentClzCurrency)
            val cellField = "Purchased: " + cellString
            number.cellField = cellField
        }
    }

    companion object {
        private val COLUMNS: List<String> = listOf(DatabaseHelper.compileColumns("book", "purchasePriceCents"))
    }
}
