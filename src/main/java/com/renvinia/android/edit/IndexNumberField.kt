/*
 * A number field labelled Index whose save step writes its value into the book through setIndex.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class IndexNumberField(context: Context) : EMEditNumberField<Book>(context, "Index") {

    override fun saveToCollectible(book: Book) {
        book.setIndex(value)
    }

}
