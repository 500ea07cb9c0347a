/*
 * Reads the picked item's name and sort name as two columns, sorts by the normalized sort name
 * when there is one, and shows the name.
 */
package com.renvinia.android.sorting

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Sorts on a single-pick list field: on the item's sort name, or its name when it has none.
 */
abstract class UdfSortOptionLookupSingleLookup(udfDefinition: UdfDefinitionBase) : UdfSortOption(udfDefinition, SortClass.TEXT) {

    override fun getPartialResultsColumns(): List<String> = listOf(
        lookupSubSelect("udfLookupSingle", "value"),
        lookupSubSelect("udfLookupSingle", "sort"),
    )

    override fun updatePartialResult(partialResult: PartialResult, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        val value = cursor.getString(countAddition) ?: ""
        // The second column comes from the sort sub-select, which is listed after the value one.
        val sort = cursor.getString(countAddition + 1)
        // An empty or missing sort name falls back to the name. Name "The Band" with sort "Band,
        // The" sorts under B but still shows "The Band".
        partialResult.sortString = CLZStringUtils.normalizeForSortingNotNull(if (sort.isNullOrEmpty()) value else sort)
        partialResult.cellField = value
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResult>? =
        chainFor(PartialResult.COMPARATOR_SORT_STRING, sortAscending)
}
