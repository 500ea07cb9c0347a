/*
 * Copies the lookup field's current value into the book's box set when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * Passes the fixed label "Box Set" and the optional lookup listener to the shared lookup base.
 */
internal class BookBoxSetField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Box Set", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setBoxSet(value)
    }
}
