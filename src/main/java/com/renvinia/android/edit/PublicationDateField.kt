/*
 * Date field labelled "Publication Date". On save, it writes the book's publication date in three
 * parts.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book

class PublicationDateField(context: Context) : EMEditDateView<Book>(
    context,
    "Publication Date"
) {

    override fun saveToCollectible(collectible: Book) {
        // The year goes through setYear, while month and day use publication-date setters.
        collectible.setYear(year)
        collectible.setPublicationDateMonth(month)
        collectible.setPublicationDateDay(day)
    }
}
