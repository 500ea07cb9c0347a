/*
 * Writes the rating view's current value into the book's personal rating on save.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookMyRatingField(context: Context) : EMEditRatingView<Book>(context, "My Rating") {
    override fun saveToCollectible(entity: Book) {
        entity.setMyRating(value)
    }
}
