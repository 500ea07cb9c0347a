/*
 * Copies the lookup field's current value into the book's paper type when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * The listener may be null and is passed straight to the lookup base.
 */
internal class BookPaperTypeField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Paper Type", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setPaperType(value)
    }
}
