/*
 * Stores the switch's state as the book's first edition flag when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * Unlike the dust jacket switch, this field uses the fixed label "First Edition".
 */
internal class BookFirstEditionField(context: Context) : EMEditSwitchView<Book>(context, "First Edition") {
    override fun saveToCollectible(entity: Book) {
        entity.setFirstEdition(value)
    }
}
