/*
 * A genre field for editing several books at once. On save, non-empty values are appended to the
 * book's existing genres, so [A] plus [B] gives [A, B]. An empty list clears them.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class GenreMultipleLookUpItem(context: Context, inputType: Int, hint: String, listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener) : EMEditMultipleLookUpItem<Book>(context, "Genre", "genres",inputType, hint, listener) {

    override fun saveToCollectible(book: Book) {
        if(values.isNotEmpty()) {
            val genres = book.genreStringList.toMutableList()
            genres.addAll(values)
            book.setGenres(genres)
        } else {
            book.setGenres(listOf())
        }
    }
}
