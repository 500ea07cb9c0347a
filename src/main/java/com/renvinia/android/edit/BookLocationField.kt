/*
 * Copies the lookup field's current value into the book's location when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * The optional listener is forwarded to the lookup base together with the label "Location".
 */
internal class BookLocationField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Location", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setLocation(value)
    }
}
