/*
 * Saves photographers from a multi-value lookup field onto a book. When the field has values, they
 * are added after the book's current photographers; when it is empty, the book's photographers are
 * cleared.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookPhotographerField(
        context: Context,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, "Photographer", "photographers", fieldId, fieldHint, listener) {
    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, photographers [A] with values [B] become [A, B].
            val photographers = entity.photographerStringList.toMutableList()
            photographers += values
            entity.setPhotographers(photographers)
        } else {
            entity.setPhotographers(listOf())
        }
    }
}
