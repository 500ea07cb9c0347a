/*
 * A single-value lookup field labelled Series, reporting to the fragment's listener, whose save
 * step writes its value through setSeries.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class SeriesLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Series", listener) {

    override fun saveToCollectible(book: Book) {
        book.setSeries(value)
    }

}
