/*
 * Sorts book rows by Dewey number. The query adds one column, and updatePartialResult reads it
 * after the base class has read the columns before it. It stores the text for sorting and a
 * labelled string for the list cell. getComparatorChain orders by that text, then by author, then
 * by title.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksString
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionDewey(
    name: String,
    label: String,
    ascending: Boolean,
    isDefault: Boolean,
    sortClass: SortClass
) : SortOption<PartialResultBooksString>(name, label, ascending, isDefault, sortClass) {

    companion object {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "dewey"))
    }

    private val partialResultsColumns: List<String> = COLUMNS

    override fun getComparatorChain(
        ascending: Boolean,
        settings: SortSettings
    ): ComparatorChain<PartialResultBooksString> {
        val chain = ComparatorChain<PartialResultBooksString>()
        // Only this first comparator follows the requested direction; the tie-breakers below pass
        // false, so they stay ascending in both directions.
        chain.addComparator(PartialResultBooksString.COMPARATOR_STRING_ALPHABETICAL, !ascending)
        // The settings pick between the display and sort forms of the author name, and below of
        // the title.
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
        // Subtracting the column count hands the base class the offset just before this class's
        // single column.
        super.updatePartialResult(partialResult, wc, offset - COLUMNS.size, prefs)
        var dewey = wc.getString(offset)
        // A null cell becomes an empty string, so the stored string is never null. For example
        // "512.7" shows as "Dewey: 512.7", while a missing value leaves the cell empty.
        if (dewey == null) {
            dewey = ""
        }
        partialResult.string = dewey
        if (!TextUtils.isEmpty(dewey)) {
            partialResult.cellField = "Dewey: $dewey"
        } else {
            partialResult.cellField = ""
        }
    }
}
