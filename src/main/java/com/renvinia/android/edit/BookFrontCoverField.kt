/*
 * Saving this field removes the book's front covers and clears its custom cover flag.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookFrontCoverField(context: Context) : EMEditTextNotEditableView<Book>(context, "Front Cover") {
    override fun saveToCollectible(entity: Book) {
        // The covers are cleared before the flag is reset, and both are written in one save.
        entity.clearFrontCovers()
        entity.setHasCustomCover(false)
    }
}
