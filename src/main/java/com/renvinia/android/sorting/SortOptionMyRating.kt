/*
 * Sorts book rows by the user's own rating, read from the myrating column the query adds.
 * updatePartialResult stores the rating as the sort key and, when there is one, shows it as text
 * with a star drawable. getComparatorChain orders by rating first, then breaks ties by author and
 * title.
 */
package com.renvinia.android.sorting

import com.renvinia.R
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksMyRating
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionMyRating(
    name: String,
    label: String,
    ascending: Boolean,
    isDefault: Boolean,
    sortClass: SortClass
) : SortOption<PartialResultBooksMyRating>(name, label, ascending, isDefault, sortClass) {

    companion object {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "myrating"))
    }

    private val partialResultsColumns: List<String> = COLUMNS

    override fun getComparatorChain(
        ascending: Boolean,
        settings: SortSettings
    ): ComparatorChain<PartialResultBooksMyRating> {
        val chain = ComparatorChain<PartialResultBooksMyRating>()
        // Only the rating comparator follows the requested direction; the tie-breakers pass false
        // and stay ascending even on a descending sort.
        chain.addComparator(PartialResultBooksMyRating.COMPARATOR_MY_RATING, !ascending)
        // The settings pick the display or sort form of the author name, and below of the title.
        if (settings.ignoreSortNames) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksMyRating>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksMyRating>, false)
        }
        if (settings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksMyRating>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksMyRating>, false)
        }
        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksMyRating {
        return PartialResultBooksMyRating(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(
        partialResult: PartialResultBooksMyRating,
        wc: DatabaseHelper.WrappedCursor,
        offset: Int,
        prefs: Prefs,
    ) {
        // The base class gets the offset minus one column, so it reads the columns placed before
        // this one.
        super.updatePartialResult(partialResult, wc, offset - COLUMNS.size, prefs)
        val myRating = wc.getInt(offset)
        partialResult.myRating = myRating
        // A rating of zero or less leaves cellField and imageResource as they were; a rating of 4
        // sets the cell to "4" with the ic_star_single_open drawable.
        if (myRating > 0) {
            partialResult.cellField = Integer.toString(myRating)
            partialResult.imageResource = R.drawable.ic_star_single_open
        }
    }
}
