/*
 * A switch labelled Abridged that, on save, writes its value into the book through setAbridged.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class AbridgedSwitchView(context: Context) : EMEditSwitchView<Book>(context, "Abridged") {

    override fun saveToCollectible(book: Book) {
        book.setAbridged(value)
    }

}
