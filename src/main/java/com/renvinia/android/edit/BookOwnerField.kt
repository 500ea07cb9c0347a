/*
 * Copies the lookup field's current value into the book's owner when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * Uses the fixed label "Owner" and forwards the optional listener.
 */
internal class BookOwnerField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Owner", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setOwner(value)
    }
}
