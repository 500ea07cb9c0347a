/*
 * Saves the editors from a multi-value lookup field onto a book. Values are appended to its
 * current editors, and an empty list clears every editor.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookEditorField(
        context: Context,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, "Editor", "editors", fieldId, fieldHint, listener) {
    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, existing editors [A] with values [B, C] become [A, B, C].
            val editors = entity.editorStringList.toMutableList()
            editors += values
            entity.setEditors(editors)
        } else {
            entity.setEditors(listOf())
        }
    }
}
