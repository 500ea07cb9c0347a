/*
 * Sorts book rows by title alone, using either the sort title or the plain title depending on the
 * ignoreSortTitles setting, and groups them into sections by first character. The same setting
 * picks both the comparator and the field that gives the section key, so sections line up with the
 * sort order.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionTitle(name: String, sortName: String, ascending: Boolean, direction: Boolean, sortClass: SortClass)
    : SortOption<PartialResultBooks>(name, sortName, ascending, direction, sortClass)
{
    private val partialResultsColumns = COLUMNS

    override fun getNewPartialResult(index: Int) = PartialResultBooks(index)

    override fun getPartialResultsColumns(): List<String> = partialResultsColumns

    override fun shouldShowInListView() = false

    override fun getSectionTitlesForDirection(ascending: Boolean): List<String?>
    {
        val letters = getDefaultAZSectionTitles()

        return if (ascending)
        {
            letters
        }
        else
        {
            // Descending order reverses the section titles, matching the reversed title
            // comparator.
            letters.asReversed()
        }
    }

    override fun getSectionTitleForResult(result: PartialResultBooks, settings: SortSettings): String
    {
        return if (settings.ignoreSortTitles)
        {
            val normalizedTitle = result.normalizedTitle
            // The section key is the first character of the chosen title, e.g. "Dune" gives "D"; a
            // null or empty title gives "".
            if (!TextUtils.isEmpty(normalizedTitle)) normalizedTitle!!.substring(0, 1) else ""
        }
        else
        {
            val sortTitle = result.normalizedSortTitle
            if (!TextUtils.isEmpty(sortTitle)) sortTitle!!.substring(0, 1) else ""
        }
    }

    override fun getComparatorChain(ascending: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooks>?
    {
        val chain = ComparatorChain<PartialResultBooks>()
        if (settings.ignoreSortTitles)
        {
            // A single comparator, reversed when ascending is false; no tie-breaker is added for
            // rows with equal titles.
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE, !ascending)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE, !ascending)
        }
        return chain
    }

    override fun updatePartialResult(result: PartialResultBooks, cursor: DatabaseHelper.WrappedCursor, index: Int, prefs: Prefs)
    {
        // The base class reads relative to index minus one; this option's only column, the sort
        // title, sits at index.
        super.updatePartialResult(result, cursor, index - COLUMNS.size, prefs)

        val sortTitle = cursor.getString(index)
        result.sortTitle = sortTitle
    }

    companion object
    {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "sortTitle"))
    }
}
