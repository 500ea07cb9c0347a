/*
 * A price field labelled Retail Price that stores its decimal value as the book's
 * coverPriceDecimal.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

import java.math.BigDecimal

class RetailPriceField(context: Context) : EMEditPriceField<Book>(context, "Retail Price") {

    override fun saveToCollectible(book: Book) {
        // A missing decimal value is saved as zero rather than null.
        book.coverPriceDecimal = decimalValue ?: BigDecimal.ZERO
    }

}
