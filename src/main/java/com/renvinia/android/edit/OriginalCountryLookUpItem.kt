/*
 * A single-value lookup field labelled Original Country, reporting to the fragment's listener,
 * whose save step writes its value through setOriginalCountry.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class OriginalCountryLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Original Country", listener) {

    override fun saveToCollectible(book: Book) {
        book.setOriginalCountry(value)
    }

}
