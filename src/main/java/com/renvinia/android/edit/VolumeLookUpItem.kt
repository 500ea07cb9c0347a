/*
 * A single-value lookup field labelled Volume, reporting to the fragment's listener, whose save
 * step writes its value through setVolume.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class VolumeLookUpItem(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) : EMEditLookUpItem<Book>(context, "Volume", listener) {

    override fun saveToCollectible(book: Book) {
        book.setVolume(value)
    }

}
