/*
 * A single-value lookup field labelled Original Language, reporting to the fragment's listener,
 * whose save step writes its value through setOriginalLanguage.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class OriginalLanguageLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Original Language", listener) {

    override fun saveToCollectible(book: Book) {
        book.setOriginalLanguage(value)
    }

}
