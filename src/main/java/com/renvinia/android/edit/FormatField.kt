/*
 * Lookup-item edit field labelled "Format". On save, it copies its selected value into the book's
 * format.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book

class FormatField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) :
    EMEditLookUpItem<Book>(context, "Format", listener) {

    override fun saveToCollectible(collectible: Book) {
        collectible.setFormat(value)
    }
}
