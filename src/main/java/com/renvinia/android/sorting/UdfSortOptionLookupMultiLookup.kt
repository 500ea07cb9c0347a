/*
 * Reads a multi-pick field's joined item names as one text column, normalizes that text for the
 * sort string and shows it unchanged in the cell.
 */
package com.renvinia.android.sorting

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Sorts on a multi-pick list field, on its items' names joined with ", ".
 */
abstract class UdfSortOptionLookupMultiLookup(udfDefinition: UdfDefinitionBase) : UdfSortOption(udfDefinition, SortClass.TEXT) {

    override fun getPartialResultsColumns(): List<String> = listOf(lookupSubSelect("udfLookupMulti", "value"))

    override fun updatePartialResult(partialResult: PartialResult, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        // group_concat returns null when the collectible has no linked items, and that is read
        // here as an empty string. Two linked items give their names separated by ", ".
        val value = cursor.getString(countAddition) ?: ""
        partialResult.sortString = CLZStringUtils.normalizeForSortingNotNull(value)
        partialResult.cellField = value
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResult>? =
        chainFor(PartialResult.COMPARATOR_SORT_STRING, sortAscending)
}
