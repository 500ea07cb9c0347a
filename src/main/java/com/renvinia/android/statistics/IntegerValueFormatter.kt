package com.renvinia.android.statistics

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * Shows chart values as whole numbers, e.g. 12.0 as "12".
 */
class IntegerValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return value.toInt().toString()
    }
}
