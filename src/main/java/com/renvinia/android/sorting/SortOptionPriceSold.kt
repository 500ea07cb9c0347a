/*
 * Sorts book results by sold price and shows that price in the list cell. The query adds one
 * soldPriceCents column. updatePartialResult stores its integer value as the result's number and
 * formats it in the current currency. getComparatorChain orders the results by that number, then
 * by author, then by title.
 */
package com.renvinia.android.sorting

import com.renvinia.android.BookPrefs
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.PriceStringUtils
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionPriceSold(name: String,
                          title: String,
                          isAscending: Boolean,
                          isDefaultSortForSortClass: Boolean,
                          sortClass: SortClass
) : SortOption<PartialResultBooksNumber>(name, title, isAscending, isDefaultSortForSortClass, sortClass)
{
    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return COLUMNS
    }

    override fun updatePartialResult(partialResult: PartialResultBooksNumber,
                                     globalFilter: DatabaseHelper.WrappedCursor,
                                     columnIndex: Int,
                                     prefs: Prefs)
    {
        super.updatePartialResult(partialResult, globalFilter, columnIndex - COLUMNS.size, prefs)

        // The cast requires prefs to be a BookPrefs; any other Prefs throws ClassCastException
        // here.
        val p = prefs as BookPrefs
        // The integer read here is both the sort key and the amount given to the formatter, with
        // no conversion in between.
        val price = globalFilter.getInt(columnIndex)
        partialResult.number = price
        val priceString = PriceStringUtils.toPriceStringWithCurrency(price, p.currentClzCurrency)
        partialResult.cellField = "Sold: $priceString"
    }

    override fun getComparatorChain(isReverseSort: Boolean, sortSettings: SortSettings): ComparatorChain<*> {
        val comparatorChain = ComparatorChain<PartialResultBooks>()

        // !isReverseSort goes in as ComparatorChain's reverse flag, so prices run reversed when
        // isReverseSort is false. Ties on price fall through to author and then title, both always
        // forward.
        comparatorChain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER as Comparator<PartialResultBooks>, !isReverseSort)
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

        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "soldPriceCents"))
    }
}
