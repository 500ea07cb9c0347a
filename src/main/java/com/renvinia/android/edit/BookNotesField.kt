/*
 * Writes the multi-line text field's content into the book's notes when saved.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookNotesField(context: Context) : EMEditMultipleLineTextField<Book>(context, "Notes") {
    override fun saveToCollectible(entity: Book) {
        entity.setNotes(value)
    }
}
