/*
 * Copies the lookup field's current value into the book's publication place when the field is
 * saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * The optional listener is forwarded unchanged to the lookup base.
 */
internal class BookPublicationPlaceField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Publication Place", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setPublicationPlace(value)
    }
}
