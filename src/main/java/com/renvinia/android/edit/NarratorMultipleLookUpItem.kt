/*
 * A narrator field for editing several books at once. On save, non-empty values are appended to
 * the book's existing narrators, so [A] plus [B] gives [A, B]. An empty value list clears the
 * book's narrators.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class NarratorMultipleLookUpItem(context: Context, inputType: Int, hint: String, listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener) : EMEditMultipleLookUpItem<Book>(context, "Narrator", "narrators",inputType, hint, listener) {

    override fun saveToCollectible(book: Book) {
        if(values.isNotEmpty()) {
            val narrators = book.narratorStringList.toMutableList()
            narrators.addAll(values)
            book.setNarrators(narrators)
        } else {
            book.setNarrators(listOf())
        }
    }
}
