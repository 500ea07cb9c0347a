package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Sorts on a duration field, stored in minutes. The cell shows it in the chosen time display
 * format; zero or no value shows an empty cell.
 */
abstract class UdfSortOptionDuration(udfDefinition: UdfDefinitionBase) : UdfSortOption(udfDefinition, SortClass.NUMBER) {

    override fun getPartialResultsColumns(): List<String> = listOf(valueSubSelect("udfNumber", "value"))

    override fun updatePartialResult(partialResult: PartialResult, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        val minutes = if (cursor.isNull(countAddition)) 0 else cursor.getInt(countAddition)
        partialResult.sortNumber = minutes
        partialResult.cellField = if (minutes > 0) prefs.timeDisplayFormat.getDisplayString(minutes) else ""
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResult>? =
        chainFor(PartialResult.COMPARATOR_SORT_NUMBER, sortAscending)
}
