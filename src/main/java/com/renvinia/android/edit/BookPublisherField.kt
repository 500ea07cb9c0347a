/*
 * Copies the lookup field's current value into the book's publisher when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * Uses the fixed label "Publisher" and passes the optional listener on.
 */
internal class BookPublisherField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Publisher", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setPublisher(value)
    }
}
