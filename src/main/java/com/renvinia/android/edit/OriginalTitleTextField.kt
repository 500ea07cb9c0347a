/*
 * A text field labelled Original Title whose save step copies its text through setOriginalTitle.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class OriginalTitleTextField(context: Context) : EMEditTextField<Book>(context, "Original Title") {

    override fun saveToCollectible(book: Book) {
        book.setOriginalTitle(value)
    }

}
