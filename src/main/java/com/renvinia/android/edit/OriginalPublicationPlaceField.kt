/*
 * Lookup-item edit field labelled "Original Publication Place". On save, it copies its selected
 * value into the book's original publication place.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book

class OriginalPublicationPlaceField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) :
    EMEditLookUpItem<Book>(
        context,
        "Original Publication Place",
        listener
    ) {

    override fun saveToCollectible(collectible: Book) {
        collectible.setOriginalPublicationPlace(value)
    }
}
