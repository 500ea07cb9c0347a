/*
 * Saves ghostwriters from a multi-value lookup field onto a book. Non-empty values extend the
 * book's existing ghostwriter list, and an empty list replaces that list with none.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookGhostwriterField(
        context: Context,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, "Ghostwriter", "ghostwriters", fieldId, fieldHint, listener) {
    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, ghostwriters [A] with values [B] are saved as [A, B].
            val ghostWriters = entity.ghostWriterStringList.toMutableList()
            ghostWriters += values
            entity.setGhostwriters(ghostWriters)
        } else {
            entity.setGhostwriters(listOf())
        }
    }
}
