/*
 * Saves tags from a multi-value lookup field onto a book. Values are appended to the book's
 * current tags, and an empty list removes every tag.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookTagField(
        context: Context,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, "Tag", "tags", fieldId, fieldHint, listener) {
    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, tags [A] with values [B, C] become [A, B, C].
            val tags = entity.tagStringList.toMutableList()
            tags += values
            entity.setTags(tags)
        } else {
            entity.setTags(listOf())
        }
    }
}
