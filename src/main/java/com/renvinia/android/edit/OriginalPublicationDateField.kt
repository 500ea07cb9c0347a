/*
 * Date field labelled "Original Publication Date". On save, it writes year, month and day into the
 * book's three separate original-publication-date parts.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book

class OriginalPublicationDateField(context: Context) : EMEditDateView<Book>(
    context,
    "Original Publication Date"
) {

    override fun saveToCollectible(collectible: Book) {
        collectible.setOriginalPublicationDateYear(year)
        collectible.setOriginalPublicationDateMonth(month)
        collectible.setOriginalPublicationDateDay(day)
    }
}
