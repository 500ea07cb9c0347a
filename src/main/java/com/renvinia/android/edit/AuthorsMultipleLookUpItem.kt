/*
 * An author field for editing several books at once. On save, a non-empty value list is appended
 * to the book's existing authors, so [A] plus [B] gives [A, B]. An empty list clears the book's
 * authors instead.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class AuthorsMultipleLookUpItem(context: Context, inputType: Int, hint: String, listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener) : EMEditMultipleLookUpItem<Book>(context, "Author","authors", inputType, hint, listener) {

    override fun saveToCollectible(book: Book) {
        if(values.isNotEmpty()) {
            val authors = book.authorStringList.toMutableList()
            authors.addAll(values)
            book.setAuthors(authors)
        } else {
            book.setAuthors(listOf())
        }
    }
}
