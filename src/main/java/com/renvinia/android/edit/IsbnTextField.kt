/*
 * A text field labelled ISBN whose save step copies its text through setISBN.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class IsbnTextField(context: Context) : EMEditTextField<Book>(context, "ISBN") {

    override fun saveToCollectible(book: Book) {
        book.setISBN(value)
    }

}
