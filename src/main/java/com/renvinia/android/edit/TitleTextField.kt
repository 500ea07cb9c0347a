/*
 * A text field labelled Title whose save step copies its text through setTitle.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class TitleTextField(context: Context) : EMEditTextField<Book>(context, "Title") {

    override fun saveToCollectible(book: Book) {
        book.setTitle(value)
    }

}
