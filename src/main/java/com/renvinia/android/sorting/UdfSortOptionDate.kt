/*
 * Reads the field's year, month and day as three sub-select columns and copies them into the
 * partial result's date parts. The cell shows a localized date, and rows are ordered with the date
 * comparator.
 */
package com.renvinia.android.sorting

import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.Prefs
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Sorts on a date field by year, then month, then day. A missing part counts as 0, so a date
 * without a day sorts before the days of its month.
 */
abstract class UdfSortOptionDate(udfDefinition: UdfDefinitionBase) : UdfSortOption(udfDefinition, SortClass.DATE) {

    override fun getPartialResultsColumns(): List<String> = listOf(
        valueSubSelect("udfDate", "year"),
        valueSubSelect("udfDate", "month"),
        valueSubSelect("udfDate", "day"),
    )

    override fun updatePartialResult(partialResult: PartialResult, cursor: DatabaseHelper.WrappedCursor, countAddition: Int, prefs: Prefs) {
        // The three columns sit at countAddition, +1 and +2, in the order getPartialResultsColumns
        // lists them, so reordering that list changes what these reads get.
        val year = if (cursor.isNull(countAddition)) 0 else cursor.getInt(countAddition)
        val month = if (cursor.isNull(countAddition + 1)) 0 else cursor.getInt(countAddition + 1)
        val day = if (cursor.isNull(countAddition + 2)) 0 else cursor.getInt(countAddition + 2)
        partialResult.sortYear = year
        partialResult.sortMonth = month
        partialResult.sortDay = day
        // A year of 0, whether from no value or a missing year, shows an empty cell. With 2020, 5
        // and no day, the day is passed to localizedDate as 0.
        partialResult.cellField = if (year > 0) CLZStringUtils.localizedDate(year, month, day, true) else ""
    }

    override fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<PartialResult>? =
        chainFor(PartialResult.COMPARATOR_DATE, sortAscending)
}
