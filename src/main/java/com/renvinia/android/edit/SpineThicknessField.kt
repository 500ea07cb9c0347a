/*
 * Dimension field labelled "Spine Thickness", built with the given Dimensions. On save, it assigns
 * its value to the book's spineThicknessMm.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.Dimensions

class SpineThicknessField(context: Context, dimensions: Dimensions) :
    EMEditDimensionField<Book>(
        context,
        "Spine Thickness",
        dimensions
    ) {

    override fun saveToCollectible(collectible: Book) {
        collectible.spineThicknessMm = value
    }
}
