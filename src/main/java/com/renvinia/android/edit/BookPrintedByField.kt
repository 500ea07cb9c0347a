/*
 * Copies the lookup field's current value into the book's printed-by entry when the field is
 * saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * Forwards the label "Printed By" and the optional listener to the lookup base.
 */
internal class BookPrintedByField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Printed By", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setPrintedBy(value)
    }
}
