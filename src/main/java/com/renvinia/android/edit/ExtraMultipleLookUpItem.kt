/*
 * An extras field for editing several books at once. On save, non-empty values are appended to the
 * book's current extras, so [X] plus [Y] gives [X, Y]. An empty list clears them.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class ExtraMultipleLookUpItem(context: Context, inputType: Int, hint: String, listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener) : EMEditMultipleLookUpItem<Book>(context, "Extra", "extras", inputType, hint, listener) {

    override fun saveToCollectible(book: Book) {
        if(values.isNotEmpty()) {
            val extras = book.extraStringList.toMutableList()
            extras.addAll(values)
            book.setExtras(extras)
        } else {
            book.setExtras(listOf())
        }
    }
}
