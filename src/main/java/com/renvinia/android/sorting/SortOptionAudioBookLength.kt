/*
 * Sorts books by audiobook length, which is read from one extra book column into the result's
 * number field. Length is the primary key in the chosen direction. Author and then title break
 * ties, always ascending, in display or sort form as the sort settings pick. Each result shows the
 * length formatted by the user's time display format, or nothing when the length is zero or less.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.util.Prefs
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionAudioBookLength(
    title: String,
    identifier: String,
    hasSections: Boolean,
    defaultSortAsc: Boolean,
    sortClass: SortClass,
) : SortOption<PartialResultBooksNumber>(title, identifier, hasSections, defaultSortAsc, sortClass) {

    override fun getNewPartialResult(count: Int): PartialResultBooksNumber {
        return PartialResultBooksNumber(count)
    }

    override fun getComparatorChain(
        sortAscending: Boolean,
        sortSettings: SortSettings,
    ): ComparatorChain<PartialResultBooksNumber> {
        val comparatorChain = ComparatorChain<PartialResultBooksNumber>()
        // The second argument reverses a comparator, so passing !sortAscending flips only the
        // length. Each later comparator is consulted only when all earlier ones tie.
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
        // countAddition is the cursor index of this option's first extra column. The base receives
        // the index just before these columns, and the length itself is read at countAddition.
        super.updatePartialResult(result, cursor, countAddition - COLUMNS.size, prefs)
        val audioBookLength = cursor.getInt(countAddition)
        result.number = audioBookLength
        var cellText = ""
        // A length of zero or below skips formatting and leaves the cell blank; for example, 0
        // shows as empty text.
        if (audioBookLength > 0) {
            cellText = prefs.timeDisplayFormat.getDisplayString(audioBookLength)
        }
        result.cellField = cellText
    }

    override fun getPartialResultsColumns(): List<String> = COLUMNS

    companion object {
        private val COLUMNS: List<String> = mutableListOf(DatabaseHelper.compileColumns("book", "audioBookLength"))
    }
}
