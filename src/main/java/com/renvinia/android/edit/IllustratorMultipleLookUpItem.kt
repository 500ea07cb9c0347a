/*
 * An illustrator field for editing several books at once. On save, non-empty values are appended
 * to the book's current illustrators, so [A] plus [B] gives [A, B]. An empty value list instead
 * sets no illustrators.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class IllustratorMultipleLookUpItem(context: Context, inputType: Int, hint: String, listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener) : EMEditMultipleLookUpItem<Book>(context, "Illustrator","illustrator", inputType, hint, listener) {

    override fun saveToCollectible(book: Book) {
        if(values.isNotEmpty()) {
            val illustrators = book.illustratorStringList.toMutableList()
            illustrators.addAll(values)
            book.setIllustrators(illustrators)
        } else {
            book.setIllustrators(listOf())
        }
    }
}
