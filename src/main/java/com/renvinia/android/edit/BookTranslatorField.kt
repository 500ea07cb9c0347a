/*
 * Saves translators from a multi-value lookup field onto a book. Non-empty values are appended to
 * the book's existing translators, and an empty list sets the translators to none.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookTranslatorField(
        context: Context,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, "Translator", "translators", fieldId, fieldHint, listener) {

    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, translators [A] with values [B] are saved as [A, B].
            val translators = entity.translatorStringList.toMutableList()
            translators += values
            entity.setTranslators(translators)
        } else {
            entity.setTranslators(listOf())
        }
    }
}
