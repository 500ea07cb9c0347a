/*
 * A text field labelled Issue Number whose save step copies its text through setIssueNumber.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class IssueNumberTextField(context: Context) : EMEditTextField<Book>(context, "Issue Number") {

    override fun saveToCollectible(book: Book) {
        book.setIssueNumber(value)
    }

}
