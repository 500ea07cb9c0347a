/*
 * Sorts book rows by weight, falling back to author and title, and shows the weight in the user's
 * chosen unit in each cell. The weight is read as whole milligrams into a
 * PartialResultBooksNumber, whose number field the first comparator orders.
 */
package com.renvinia.android.sorting

import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.util.Prefs
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionWeight(name: String, sortName: String, ascending: Boolean, direction: Boolean, sortClass: SortClass)
    : SortOption<PartialResultBooksNumber>(name, sortName, ascending, direction, sortClass)
{
    private val partialResultsColumns = COLUMNS

    override fun getNewPartialResult(index: Int) = PartialResultBooksNumber(index)

    override fun getPartialResultsColumns(): List<String> = partialResultsColumns

    override fun shouldShowInListView() = true

    @Suppress("UNCHECKED_CAST")
    override fun getComparatorChain(ascending: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksNumber>?
    {
        val chain = ComparatorChain<PartialResultBooksNumber>()
        // Weight is reversed when ascending is false; author and title then break ties in natural
        // order.
        chain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER, !ascending)
        if (settings.ignoreSortNames)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksNumber>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksNumber>, false)
        }
        if (settings.ignoreSortTitles)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksNumber>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksNumber>, false)
        }
        return chain
    }

    override fun updatePartialResult(result: PartialResultBooksNumber, cursor: DatabaseHelper.WrappedCursor, index: Int, prefs: Prefs)
    {
        // The base class reads relative to index minus one; the milligram column sits at index.
        super.updatePartialResult(result, cursor, index - COLUMNS.size, prefs)

        val weightMilligrams = cursor.getInt(index)
        // The unit comes from the application-wide prefs, not the prefs argument, and the !!
        // throws if getWeightUnit returns null.
        val weightType = CLZApplicationBooks.getInstance().prefs.getWeightUnit()!!
        // Sorting uses the raw milligram value, so the order does not change with the display
        // unit.
        result.number = weightMilligrams
        // The cell text is the unit's formatting of the decimal from getDecimalForMilligrams, then
        // a space, then the unit's display name.
        result.cellField = weightType.toDisplayString(WeightUnit.getDecimalForMilligrams(weightMilligrams)) + " " + weightType.displayName
    }

    companion object
    {
        private val COLUMNS = mutableListOf(DatabaseHelper.compileColumns("book", "weightMilligrams"))
    }
}
