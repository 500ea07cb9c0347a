/*
 * A text field labelled LoC Control Number whose save step copies its text through
 * setLoCControlNumber.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class LoCControlNumberTextField(context: Context) : EMEditTextField<Book>(context, "LoC Control Number") {

    override fun saveToCollectible(book: Book) {
        book.setLoCControlNumber(value)
    }

}
