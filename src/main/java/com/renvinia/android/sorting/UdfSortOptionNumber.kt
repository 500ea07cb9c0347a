package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Sorts on a whole-number field. The cell shows the number followed by the unit abbreviation, if
 * any; no value shows an empty cell and sorts as 0.
 */
abstract class UdfSortOptionNumber(udfDefinition: UdfDefinitionBase, val unitName: String?, val unitAbbr: String?) : UdfSortOption(udfDefinition, SortClass.NUMBER) {

    override fun getPartialResultsColumns(): List<String> = listOf(valueSubSelect("udfNumber", "value"))

    override fun updatePartialResult(partialResult: PartialResult, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        if (cursor.isNull(countAddition)) {
            partialResult.sortNumber = 0
            partialResult.cellField = ""
        } else {
            val value = cursor.getInt(countAddition)
            partialResult.sortNumber = value
            partialResult.cellField = if (unitAbbr.isNullOrEmpty()) value.toString() else "$value $unitAbbr"
        }
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResult>? =
        chainFor(PartialResult.COMPARATOR_SORT_NUMBER, sortAscending)
}
