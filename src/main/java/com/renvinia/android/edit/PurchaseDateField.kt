/*
 * Date field labelled "Purchase Date". On save, it writes year, month and day into the book's
 * three separate purchase-date parts.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book

class PurchaseDateField(context: Context) : EMEditDateView<Book>(
    context,
    "Purchase Date"
) {

    override fun saveToCollectible(collectible: Book) {
        collectible.setPurchaseDateYear(year)
        collectible.setPurchaseDateMonth(month)
        collectible.setPurchaseDateDay(day)
    }
}
