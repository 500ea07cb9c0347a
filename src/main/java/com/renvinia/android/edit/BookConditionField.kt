/*
 * Copies the lookup field's current value into the book's condition when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * The listener may be null; it is handed unchanged to the lookup base.
 */
internal class BookConditionField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener?)
    : EMEditLookUpItem<Book>(context, "Condition", listener) {
    override fun saveToCollectible(entity: Book) {
        entity.setCondition(value)
    }
}
