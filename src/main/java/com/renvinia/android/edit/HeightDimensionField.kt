/*
 * A height field built with the given Dimensions setting. Saving copies the field's value
 * unchanged into the book's heightMm.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book
import com.renvinia.android.enums.Dimensions

class HeightDimensionField(context: Context, dimensions: Dimensions) : EMEditDimensionField<Book>(context, "Height", dimensions) {

    override fun saveToCollectible(book: Book) {
        book.heightMm = value
    }

}
