/*
 * A text field labelled Sort Title whose save step copies its text through setSortTitle.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class SortTitleTextField(context: Context) : EMEditTextField<Book>(context, "Sort Title") {

    override fun saveToCollectible(book: Book) {
        book.setSortTitle(value)
    }

}
