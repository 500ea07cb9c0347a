/*
 * Stores the switch's on or off state as whether the book has a dust jacket.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * The label comes from the caller instead of being fixed here.
 */
internal class BookDustJacketField(context: Context, label: String) : EMEditSwitchView<Book>(context, label) {
    override fun saveToCollectible(entity: Book) {
        entity.setHasDustJacket(value)
    }
}
