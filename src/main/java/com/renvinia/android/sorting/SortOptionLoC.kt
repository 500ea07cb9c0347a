/*
 * Sorts book rows by the call number in the book's loc column. The query adds that one column.
 * updatePartialResult reads it after the base class has read the columns before it, keeping the
 * text for sorting and a labelled string for the cell. getComparatorChain orders by the text, then
 * by author, then by title.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksString
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionLoC(
    name: String,
    label: String,
    ascending: Boolean,
    isDefault: Boolean,
    sortClass: SortClass
) : SortOption<PartialResultBooksString>(name, label, ascending, isDefault, sortClass) {

    companion object {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "loc"))
    }

    private val partialResultsColumns: List<String> = COLUMNS

    override fun getComparatorChain(
        ascending: Boolean,
        settings: SortSettings
    ): ComparatorChain<PartialResultBooksString> {
        val chain = ComparatorChain<PartialResultBooksString>()
        // This uses COMPARATOR_STRING, not the alphabetical variant, and it is the only comparator
        // that follows the requested direction; the author and title tie-breakers pass false and
        // stay ascending.
        chain.addComparator(PartialResultBooksString.COMPARATOR_STRING, !ascending)
        // The settings choose the display or sort form of the author name, and below of the title.
        if (settings.ignoreSortNames) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksString>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksString>, false)
        }
        if (settings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksString>, false)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksString>, false)
        }
        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksString {
        return PartialResultBooksString(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(
        partialResult: PartialResultBooksString,
        wc: DatabaseHelper.WrappedCursor,
        offset: Int,
        prefs: Prefs,
    ) {
        // The base class gets the offset minus this class's one column, so its own columns line up
        // before ours.
        super.updatePartialResult(partialResult, wc, offset - COLUMNS.size, prefs)
        var callNumber = wc.getString(offset)
        // A null becomes an empty string, so the comparator never sees null. For example "QA76.73"
        // shows as "LoC: QA76.73", while an empty value leaves the cell blank.
        if (callNumber == null) {
            callNumber = ""
        }
        partialResult.string = callNumber
        if (!TextUtils.isEmpty(callNumber)) {
            partialResult.cellField = "LoC: $callNumber"
        } else {
            partialResult.cellField = ""
        }
    }
}
