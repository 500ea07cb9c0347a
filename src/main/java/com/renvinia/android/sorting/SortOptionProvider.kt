/*
 * Builds the sort options the app offers: the subclass's fixed sortOptions followed by one option
 * per user-defined field. The field options are made lazily from the database's field definitions
 * and cached in udfSortOptions. notifyUdfDefinitionsChanged drops that cache, so the next
 * getUdfSortOptions call reads the definitions again. getNewUdfSortOption picks the kind of option
 * from the field's control type and passes unit names to the decimal options, while the subclass's
 * factory methods supply the concrete classes.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.util.CurrencyManager

/**
 * Supplies the app's fixed sort options plus one sort option per user-defined field. The field
 * options are built from the database on first use and rebuilt after
 * notifyUdfDefinitionsChanged().
 */
abstract class SortOptionProvider(val database: Database, val currencyManager: CurrencyManager) {

    abstract val sortOptions: List<SortOption<out PartialResult>>

    abstract val defaultSortOption: SortOption<out PartialResult>

    /**
     * Null means not built yet or invalidated. Both accessors are synchronized on this provider,
     * so a reset cannot interleave with a rebuild.
     */
    private var udfSortOptions: List<SortOption<out PartialResult>>? = null

    /**
     * The fixed options in their order, followed by the user-defined-field options in field
     * sequence.
     */
    fun getAllSortOptions(): List<SortOption<out PartialResult>> {
        // Copies sortOptions into a new list, so appending the field options leaves sortOptions
        // unchanged.
        val result = ArrayList<SortOption<out PartialResult>>(sortOptions)
        result.addAll(getUdfSortOptions())
        return result
    }

    @Synchronized
    fun getUdfSortOptions(): List<SortOption<out PartialResult>> {
        var options = udfSortOptions
        if (options == null) {
            // mapNotNull drops separators and new lines, for which getNewUdfSortOption returns
            // null. The remaining options keep the order that getUdfDefinitions returns.
            options = database.helper.getUdfDefinitions().mapNotNull { getNewUdfSortOption(it) }
            udfSortOptions = options
        }
        return options
    }

    @Synchronized
    fun notifyUdfDefinitionsChanged() {
        udfSortOptions = null
    }

    /**
     * Separators and new lines are layout entries, not fields, and get no sort option.
     */
    private fun getNewUdfSortOption(udf: UdfDefinitionBase): SortOption<out PartialResult>? {
        if (udf.displayType == UdfDefinitionBase.DISPLAY_TYPE_SEPARATOR || udf.displayType == UdfDefinitionBase.DISPLAY_TYPE_NEWLINE) {
            return null
        }
        // Any control type not matched below gets a string option.
        return when (udf.controlType) {
            UdfControlType.BOOLEAN -> getNewUdfSortOptionBoolean(udf)
            UdfControlType.DATE -> getNewUdfSortOptionDate(udf)
            UdfControlType.TIME -> getNewUdfSortOptionDuration(udf)
            // Whole numbers get no unit, so the cell shows the plain number.
            UdfControlType.NUMBER -> getNewUdfSortOptionNumber(udf, null, null)
            UdfControlType.DECIMAL, UdfControlType.CURRENCY -> getNewUdfSortOptionDecimal(udf, null, null)
            // Percentage, weight and size fields are all decimals that differ only in unit name
            // and abbreviation. The abbreviation is appended to the cell: for WEIGHT_KG, a stored
            // 1250 shows as "12.5 kg".
            UdfControlType.PERCENTAGE -> getNewUdfSortOptionDecimal(udf, "Percent", "%")
            UdfControlType.WEIGHT_G -> getNewUdfSortOptionDecimal(udf, "Grams", "g")
            UdfControlType.WEIGHT_KG -> getNewUdfSortOptionDecimal(udf, "Kilograms", "kg")
            UdfControlType.WEIGHT_OZ -> getNewUdfSortOptionDecimal(udf, "Ounces", "oz")
            UdfControlType.WEIGHT_LB -> getNewUdfSortOptionDecimal(udf, "Pounds", "lb")
            UdfControlType.SIZE_MM -> getNewUdfSortOptionDecimal(udf, "Millimeters", "mm")
            UdfControlType.SIZE_CM -> getNewUdfSortOptionDecimal(udf, "Centimeters", "cm")
            UdfControlType.SIZE_IN -> getNewUdfSortOptionDecimal(udf, "Inches", "in")
            // Single-pick controls sort by one item's sort name, while the multi-pick controls
            // below sort by all their item names joined together.
            UdfControlType.SELECT, UdfControlType.COMBOBOX, UdfControlType.BUTTONGROUP -> getNewUdfSortOptionSingleLookup(udf)
            UdfControlType.TAGLIST, UdfControlType.CHECKLIST, UdfControlType.PERSONLIST, UdfControlType.NAMELIST -> getNewUdfSortOptionMultiLookup(udf)
            else -> getNewUdfSortOptionString(udf)
        }
    }

    abstract fun getNewUdfSortOptionBoolean(udf: UdfDefinitionBase): UdfSortOptionBoolean

    abstract fun getNewUdfSortOptionDate(udf: UdfDefinitionBase): UdfSortOptionDate

    abstract fun getNewUdfSortOptionDecimal(udf: UdfDefinitionBase, unitName: String?, unitAbbr: String?): UdfSortOptionDecimal

    abstract fun getNewUdfSortOptionDuration(udf: UdfDefinitionBase): UdfSortOptionDuration

    abstract fun getNewUdfSortOptionMultiLookup(udf: UdfDefinitionBase): UdfSortOptionLookupMultiLookup

    abstract fun getNewUdfSortOptionNumber(udf: UdfDefinitionBase, unitName: String?, unitAbbr: String?): UdfSortOptionNumber

    abstract fun getNewUdfSortOptionSingleLookup(udf: UdfDefinitionBase): UdfSortOptionLookupSingleLookup

    abstract fun getNewUdfSortOptionString(udf: UdfDefinitionBase): UdfSortOptionString
}
