/*
 * A single-value lookup field labelled Original Publisher, reporting to the fragment's listener,
 * whose save step writes its value into the book through setOriginalPublisher.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class OriginalPublisherLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Original Publisher", listener) {

    override fun saveToCollectible(book: Book) {
        book.setOriginalPublisher(value)
    }

}
