package com.renvinia.android.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Whole numbers that stand for decimals with a fixed number of places, as prices in cents or
 * custom decimal fields are stored: 1234 with 2 decimals is 12.34.
 */
fun Int.toBigDecimalWithNumDecimals(numDecimals: Int): BigDecimal {
    return BigDecimal.valueOf(this.toLong(), numDecimals)
}

/**
 * The reverse of toBigDecimalWithNumDecimals, rounded half-up: 12.345 with 2 decimals gives 1235.
 */
fun BigDecimal.toIntWithNumDecimals(numDecimals: Int): Int {
    return this.movePointRight(numDecimals).setScale(0, RoundingMode.HALF_UP).toInt()
}
