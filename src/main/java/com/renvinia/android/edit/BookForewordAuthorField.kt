/*
 * Saves foreword authors from a multi-value lookup field onto a book. When values exist they are
 * appended to the book's current foreword authors; when the list is empty, the book's foreword
 * authors are set to an empty list.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookForewordAuthorField(
        context: Context,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, "Foreword Author", "foreword authors", fieldId, fieldHint, listener) {

    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, [A] plus values [B] is saved as [A, B].
            val forewordAuthors = entity.forewordAuthorStringList.toMutableList()
            forewordAuthors += values
            entity.setForewordAuthors(forewordAuthors)
        } else {
            entity.setForewordAuthors(listOf())
        }
    }
}
