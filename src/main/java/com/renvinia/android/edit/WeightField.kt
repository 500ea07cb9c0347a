/*
 * Weight field labelled "Weight", built with the given WeightUnit. On save, it assigns its value
 * to the book's weightGrams.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.WeightUnit

class WeightField(context: Context, weightUnit: WeightUnit) :
    EMEditWeightUnitField<Book>(
        context,
        "Weight",
        weightUnit
    ) {

    override fun saveToCollectible(collectible: Book) {
        collectible.weightGrams = value
    }
}
