/*
 * A single-value lookup field labelled Language, reporting to the fragment's listener, whose save
 * step writes its value through setLanguage.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class LanguageLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Language", listener) {

    override fun saveToCollectible(book: Book) {
        book.setLanguage(value)
    }

}
