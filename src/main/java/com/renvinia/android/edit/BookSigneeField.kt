/*
 * Saves signees from a multi-value lookup field whose label the caller supplies. Non-empty values
 * extend the book's signed-by list, and an empty list clears it.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

internal class BookSigneeField(
        context: Context,
        label: String,
        fieldId: Int,
        fieldHint: String,
        listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener)
            : EMEditMultipleLookUpItem<Book>(context, label, "signees", fieldId, fieldHint, listener) {
    override fun saveToCollectible(entity: Book) {
        if (values.isNotEmpty()) {
            // For example, signed by [A] with values [B] becomes [A, B].
            val signees = entity.signedByStringList.toMutableList()
            signees += values
            entity.setSignedBy(signees)
        } else {
            entity.setSignedBy(listOf())
        }
    }
}
