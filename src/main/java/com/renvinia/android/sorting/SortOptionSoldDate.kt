/*
 * Sorts book rows by sold date, year then month then day, falling back to author and title, and
 * shows "Sold: " plus a localized date in each cell. Three integer date columns are read from each
 * cursor row into a PartialResultBooksDate, which the comparator chain then orders.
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

class SortOptionSoldDate(name: String, sortName: String, ascending: Boolean, direction: Boolean, sortClass: SortClass) : SortOption<PartialResultBooksDate>(name, sortName, ascending, direction, sortClass)
{
    private val partialResultsColumns = COLUMNS

    override fun getNewPartialResult(index: Int) = PartialResultBooksDate(index)

    override fun getPartialResultsColumns(): List<String> = partialResultsColumns

    override fun shouldShowInListView() = true

    @Suppress("UNCHECKED_CAST")
    override fun getComparatorChain(ascending: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksDate>?
    {
        val chain = ComparatorChain<PartialResultBooksDate>()
        // Year, month and day are each reversed when ascending is false, so descending puts the
        // latest year first and, within it, the latest month and then day.
        chain.addComparator(PartialResultBooksDate.COMPARATOR_YEAR, !ascending)
        chain.addComparator(PartialResultBooksDate.COMPARATOR_MONTH, !ascending)
        chain.addComparator(PartialResultBooksDate.COMPARATOR_DAY, !ascending)
        // Author then title only break ties between equal dates and always keep natural order.
        if (settings.ignoreSortNames)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksDate>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksDate>, false)
        }
        if (settings.ignoreSortTitles)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksDate>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksDate>, false)
        }
        return chain
    }

    override fun updatePartialResult(result: PartialResultBooksDate, cursor: DatabaseHelper.WrappedCursor, index: Int, prefs: Prefs)
    {
        var index = index
        // The base class reads relative to index minus the three date columns; the date columns
        // start at index.
        super.updatePartialResult(result, cursor, index - COLUMNS.size, prefs)

        val dateYear = cursor.getInt(index)
        // Reads follow the COLUMNS order, year, month, day, each one column on via the prefix
        // increment.
        val dateMonth = cursor.getInt(++index)
        val dateDay = cursor.getInt(++index)
        result.dateYear = dateYear
        result.dateMonth = dateMonth
        result.dateDay = dateDay

        // The date string comes from localizedDate; when it is empty the cell is "" rather than a
        // bare "Sold: " label.
        val soldString = CLZStringUtils.localizedDate(dateYear, dateMonth, dateDay, true)
        result.cellField = if (!TextUtils.isEmpty(soldString))
        {
            "Sold: $soldString"
        }
        else
        {
            ""
        }
    }

    companion object
    {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("book", "soldDateYear"),
                                     DatabaseHelper.compileColumns("book", "soldDateMonth"),
                                     DatabaseHelper.compileColumns("book", "soldDateDay"))
    }
}
