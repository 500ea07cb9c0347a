/*
 * Reads the field's udfNumber value as one query column, turns it into a 0 or 1 sort number with a
 * Yes or No cell, and sorts by that number.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Sorts on a yes/no field, stored as 1 or 0; no value sorts with "No".
 */
abstract class UdfSortOptionBoolean(udfDefinition: UdfDefinitionBase) : UdfSortOption(udfDefinition, SortClass.NUMBER) {

    override fun getPartialResultsColumns(): List<String> = listOf(valueSubSelect("udfNumber", "value"))

    override fun updatePartialResult(partialResult: PartialResult, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        // Any nonzero stored value counts as yes, so a stored 2 gives sortNumber 1 and "Yes". Null
        // gives 0 and "No", so ascending order puts No first.
        val value = if (cursor.isNull(countAddition)) 0 else cursor.getInt(countAddition)
        partialResult.sortNumber = if (value != 0) 1 else 0
        partialResult.cellField = if (value != 0) "Yes" else "No"
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResult>? =
        chainFor(PartialResult.COMPARATOR_SORT_NUMBER, sortAscending)
}
