/*
 * Edit field for a book's subtitle that writes the field's current text value into the book on
 * save.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookSubtitleField(context: Context) : EMEditTextField<Book>(context, "Sub Title") {
    override fun saveToCollectible(entity: Book) {
        entity.setSubtitle(value)
    }
}
