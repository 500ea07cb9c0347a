/*
 * A single-value lookup field labelled Country, reporting to the fragment's listener, whose save
 * step writes its value through setCountry.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class CountryLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Country", listener) {

    override fun saveToCollectible(book: Book) {
        book.setCountry(value)
    }

}
