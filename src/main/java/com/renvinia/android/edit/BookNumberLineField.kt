/*
 * Writes the text field's value into the book's number line when the field is saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

/**
 * The label is supplied by the caller.
 */
internal class BookNumberLineField(context: Context, label: String)
    : EMEditTextField<Book>(context, label) {
    override fun saveToCollectible(entity: Book) {
        entity.setNumberLine(value)
    }
}
