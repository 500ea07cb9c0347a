/*
 * Sorts book results by original title and groups them into one-character sections. The query adds
 * one originalTitle column, which updatePartialResult stores both as the sort string and as the
 * cell text. getSectionTitleForResult derives each result's section from that string.
 * getComparatorChain orders the results by that title alone, with no author or title tiebreaker.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksOriginalTitle
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionOriginalTitle(name: String,
                              title: String,
                              isAscending: Boolean,
                              isDefaultSortForSortClass: Boolean,
                              sortClass: SortClass
) : SortOption<PartialResultBooksOriginalTitle>(name, title, isAscending, isDefaultSortForSortClass, sortClass)
{
    override fun shouldShowInListView(): Boolean {
        return false
    }

    override fun getSectionTitleForResult(partialResult: PartialResultBooksOriginalTitle, sortSettings: SortSettings): String {
        val sectionTitle: String

        // The section is the first character as stored, not case-folded, so "dune" gives "d". An
        // empty original title falls back to the normalized sort title, and if both are empty the
        // section title is empty.
        if (!TextUtils.isEmpty(partialResult.string)) {
            sectionTitle = partialResult.string!!.substring(0, 1)
        } else if (!TextUtils.isEmpty(partialResult.normalizedSortTitle)) {
            sectionTitle = partialResult.normalizedSortTitle.substring(0, 1)
        } else {
            sectionTitle = ""
        }

        return sectionTitle
    }

    override fun getSectionTitlesForDirection(isAscending: Boolean): List<String> {
        val titles: List<String>
        if (isAscending) {
            titles = getDefaultAZSectionTitles()
        } else {
            // asReversed returns a reversed view of the A-Z list, so descending sorts list the
            // sections from Z back to A.
            titles = getDefaultAZSectionTitles().asReversed()
        }

        return titles
    }

    override fun updatePartialResult(partialResult: PartialResultBooksOriginalTitle,
                                     globalFilter: DatabaseHelper.WrappedCursor,
                                     columnIndex: Int,
                                     prefs: Prefs) {
        super.updatePartialResult(partialResult, globalFilter, columnIndex - COLUMNS.size, prefs)

        val originalTitle = globalFilter.getString(columnIndex)
        partialResult.string = originalTitle
        partialResult.cellField = originalTitle
    }

    override fun getPartialResultsColumns(): List<String> {
        return COLUMNS
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksOriginalTitle {
        return PartialResultBooksOriginalTitle(id)
    }

    override fun getComparatorChain(isReverseSort: Boolean,
                                    sortSettings: SortSettings): ComparatorChain<*>
    {
        val comparatorChain = ComparatorChain<PartialResultBooks>()

        // The boolean is ComparatorChain's reverse flag, so titles run reversed when isReverseSort
        // is false. No other comparator follows, so equal titles compare as equal.
        comparatorChain.addComparator(PartialResultBooksOriginalTitle.COMPARATOR_ORIGINAL_TITLE as Comparator<PartialResultBooks>, !isReverseSort)

        return comparatorChain
    }

    companion object {

        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "originalTitle"))
    }
}
