/*
 * Saving this field removes the book's back cover and clears its custom back cover flag.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookBackCoverField(context: Context) : EMEditTextNotEditableView<Book>(context, "Back Cover") {
    override fun saveToCollectible(entity: Book) {
        // Both steps run together, so the book never keeps a cleared cover still marked as custom.
        entity.clearBackCover()
        entity.setHasCustomBackCover(false)
    }
}
