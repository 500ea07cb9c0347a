/*
 * A text field labelled LoC Classification whose save step copies its text into the book through
 * setLoC.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class LoCClassificationTextField(context: Context) : EMEditTextField<Book>(context, "LoC Classification") {

    override fun saveToCollectible(book: Book) {
        book.setLoC(value)
    }

}
