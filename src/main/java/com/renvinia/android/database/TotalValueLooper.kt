/*
 * A cursor callback that adds each row's value times quantity into a caller-supplied Ref.IntRef,
 * which holds the running total once the loop ends.
 */
package com.renvinia.android.database

import com.renvinia.android.database.DatabaseHelper.WrappedCursor
import kotlin.jvm.internal.Ref

class TotalValueLooper(val totalValue: Ref.IntRef, val useCoverPriceFallback: Boolean):DatabaseHelper.CursorLooper {
    override fun iterate(index: Int, c: WrappedCursor) {
        val currentValueCents = c.getInt(0)
        val coreValueCents = c.getInt(1)
        val coverPriceCents = c.getInt(2)
        val quantity = c.getInt(3)

        // The first positive price wins, so current 0, core 250, cover 400 and quantity 3 add 750.
        if (currentValueCents > 0) {
            totalValue.element += currentValueCents * quantity
        } else if (coreValueCents > 0) {
            totalValue.element += coreValueCents * quantity
        } else if (useCoverPriceFallback && (coverPriceCents > 0)) {
            totalValue.element += coverPriceCents * quantity
        }
    }
}
