/*
 * A duration field labelled Audiobook Length whose save step copies its value into the book's
 * audioBookLength.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class AudiobookLengthDurationField(context: Context) : EMDurationField<Book>(context, "Audiobook Length") {

    override fun saveToCollectible(book: Book) {
        book.audioBookLength = value
    }

}
