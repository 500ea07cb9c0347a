/*
 * Number field labelled "Number of Pages". On save, it writes its value as the book's page count.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book

class NumberOfPagesField(context: Context) : EMEditNumberField<Book>(
    context,
    "Number of Pages"
) {

    override fun saveToCollectible(collectible: Book) {
        collectible.setNrOfPages(value)
    }
}
