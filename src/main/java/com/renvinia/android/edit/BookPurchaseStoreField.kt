/*
 * Copies the lookup field's current value into the book's store when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * Labelled "Purchase Store"; the optional listener is handed to the lookup base.
 */
internal class BookPurchaseStoreField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Purchase Store", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setStore(value)
    }
}
