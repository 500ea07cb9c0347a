/*
 * A text field labelled Dewey whose save step copies its text into the book through setDewey.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class DeweyTextField(context: Context) : EMEditTextField<Book>(context, "Dewey") {

    override fun saveToCollectible(book: Book) {
        book.setDewey(value)
    }

}
