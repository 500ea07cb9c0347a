/*
 * Adds each row's value in cents, multiplied by the quantity in column 3, to the shared total.
 * Column 0 is used if positive, otherwise column 1, otherwise column 2 but only when the cover
 * price fallback is on. A quantity of 2 with columns 0 and 1 at 0 and 350 adds 700.
 */
package com.renvinia.android.database

import kotlin.jvm.internal.Ref

internal class TotalValueCursorLooper(
    private val totalValue: Ref.IntRef,
    private val useCoverPriceFallback: Boolean,
) : DatabaseHelper.CursorLooper {
    override fun iterate(index: Int, rowCursor: DatabaseHelper.WrappedCursor) {
        val LeVal = rowCursor.getInt(0)
        val buyVal = rowCursor.getInt(1)
        val coverPriceVal = rowCursor.getInt(2)
        val qty = rowCursor.getInt(3)
        if (LeVal > 0) {
            totalValue.element += qty * LeVal
        } else if (buyVal > 0) {
            totalValue.element += qty * buyVal
        } else if (useCoverPriceFallback && coverPriceVal > 0) {
            totalValue.element += qty * coverPriceVal
        }
    }
}
