/*
 * A single-value lookup field labelled Edition, reporting to the fragment's listener, whose save
 * step writes its value through setEdition.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class EditionLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Edition", listener) {

    override fun saveToCollectible(book: Book) {
        book.setEdition(value)
    }

}
