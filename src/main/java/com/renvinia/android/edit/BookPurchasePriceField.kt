/*
 * Saves the price field's amount as the book's purchase price, storing zero when the field holds
 * no decimal.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

import java.math.BigDecimal

internal class BookPurchasePriceField(context: Context) : EMEditPriceField<Book>(context, "Purchase Price") {
    override fun saveToCollectible(entity: Book) {
        // Falling back to zero means a cleared field resets the price.
        entity.purchasePriceDecimal = decimalValue ?: BigDecimal.ZERO
    }
}
