/*
 * Saves the cover artists entered in a multi-value lookup field onto a book. Non-empty values are
 * added to the artists the book already has, while an empty list clears them.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookCoverArtistField(
        context: Context,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, "Cover Artist", "cover artists", fieldId, fieldHint, listener) {
    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, existing artists [A] with values [B] become [A, B].
            val coverArtists = entity.coverArtistStringList.toMutableList()
            coverArtists += values
            entity.setCoverArtists(coverArtists)
        } else {
            entity.setCoverArtists(listOf())
        }
    }
}
