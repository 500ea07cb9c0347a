/*
 * Writes the number field's value into the book's print number on save.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookPrintingField(context: Context) : EMEditNumberField<Book>(context, "Printing") {
    override fun saveToCollectible(entity: Book) {
        entity.setPrintNumber(value)
    }
}
