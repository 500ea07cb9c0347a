/*
 * A collection status picker whose save step writes the chosen value into the book through
 * setCollectionStatus.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class CollectionStatusView(context: Context) : EMEditCollectionStatusView<Book>(context, "Collection Status") {

    override fun saveToCollectible(book: Book) {
        book.setCollectionStatus(value)
    }

}
