/*
 * Feeds a text user-defined field into sorting. The query gains one column built by
 * valueSubSelect, each row fills a PartialResult from that column, and the comparator chain then
 * orders the rows by the sort string.
 */
package com.renvinia.android.sorting

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Sorts on a text field in natural order of its normalized value; no value sorts as "".
 */
abstract class UdfSortOptionString(udfDefinition: UdfDefinitionBase) : UdfSortOption(udfDefinition, SortClass.TEXT) {

    override fun getPartialResultsColumns(): List<String> = listOf(valueSubSelect("udfText", "value"))

    override fun updatePartialResult(partialResult: PartialResult, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        // countAddition is used as the index of the column added by getPartialResultsColumns. A
        // null value becomes "", so both the key and the cell are non-null.
        val value = cursor.getString(countAddition) ?: ""
        // Sorting compares only the normalized key; the cell keeps the text as read.
        partialResult.sortString = CLZStringUtils.normalizeForSortingNotNull(value)
        partialResult.cellField = value
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResult>? =
        chainFor(PartialResult.COMPARATOR_SORT_STRING, sortAscending)
}
