/*
 * A subject field for editing several books at once. On save, non-empty values are appended to the
 * book's existing subjects, so [A] plus [B] gives [A, B]. An empty value list clears the book's
 * subjects.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class SubjectMultipleLookUpItem(context: Context, inputType: Int, hint: String, listener: EditMultipleFragment<Book>.MultipleLookUpItemFieldListener) : EMEditMultipleLookUpItem<Book>(context, "Subject", "subjects",inputType, hint, listener) {

    override fun saveToCollectible(book: Book) {
        if(values.isNotEmpty()) {
            val subjects = book.subjectStringList.toMutableList()
            subjects.addAll(values)
            book.setSubjects(subjects)
        } else {
            book.setSubjects(listOf())
        }
    }
}
