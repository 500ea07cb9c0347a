package com.renvinia.android.manageudf

/**
 * The storage choices offered for a currency field, as chip texts: whole numbers or decimals.
 */
object NumberDecimalOptions {
    const val NUMBER = "Number"
    const val DECIMAL = "Decimal"

    val OPTIONS = listOf(NUMBER, DECIMAL)
}
