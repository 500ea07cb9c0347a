/*
 * A width field built with the given Dimensions setting. Saving copies the field's value unchanged
 * into the book's widthMm.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book
import com.renvinia.android.enums.Dimensions

class WidthDimensionField(context: Context, dimensions: Dimensions) : EMEditDimensionField<Book>(context, "Width", dimensions) {

    override fun saveToCollectible(book: Book) {
        book.widthMm = value
    }

}
