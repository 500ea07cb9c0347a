/*
 * A text field labelled Original Sub Title whose save step copies its text through
 * setOriginalSubtitle.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class OriginalSubTitleTextField(context: Context) : EMEditTextField<Book>(context, "Original Sub Title") {

    override fun saveToCollectible(book: Book) {
        book.setOriginalSubtitle(value)
    }

}
