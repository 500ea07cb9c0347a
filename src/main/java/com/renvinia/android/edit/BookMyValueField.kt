/*
 * Saves the price field's amount as the book's own value, falling back to zero when the field
 * holds no decimal.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

import java.math.BigDecimal

internal class BookMyValueField(context: Context) : EMEditPriceField<Book>(context, "My Value") {
    override fun saveToCollectible(entity: Book) {
        // An empty field therefore stores zero rather than leaving the old value.
        entity.myValueDecimal = decimalValue ?: BigDecimal.ZERO
    }
}
