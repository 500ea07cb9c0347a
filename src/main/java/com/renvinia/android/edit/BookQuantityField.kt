/*
 * Writes the number field's value into the book's quantity on save.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookQuantityField(context: Context) : EMEditNumberField<Book>(context, "Quantity") {
    override fun saveToCollectible(entity: Book) {
        entity.setQuantity(value)
    }
}
