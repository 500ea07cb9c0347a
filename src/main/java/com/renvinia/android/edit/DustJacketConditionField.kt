/*
 * Lookup-item edit field labelled "Dust Jacket Condition". On save, it copies its selected value
 * into the book's dust jacket condition.
 */
package com.renvinia.android.edit

import android.content.Context
import com.renvinia.android.entity.Book

class DustJacketConditionField(context: Context, listener: EditMultipleFragment<Book>.LookUpItemFieldListener) :
    EMEditLookUpItem<Book>(
        context,
        "Dust Jacket Condition",
        listener
    ) {

    override fun saveToCollectible(collectible: Book) {
        collectible.setDustJacketCondition(value)
    }
}
