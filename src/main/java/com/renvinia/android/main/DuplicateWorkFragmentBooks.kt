/*
 * Book version of duplication. It inserts a fresh book, copies the original's data into it,
 * numbers it one past the highest index in the database, then saves it.
 */
package com.renvinia.android.main

import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible

class DuplicateWorkFragmentBooks(val bookDatabase: BookDatabase, listener: Listener) : DuplicateWorkFragment(listener) {

    override suspend fun duplicateCollectible(oldCollectible: Collectible) {
        // If the inserted record is not a Book, nothing is copied or saved for this item.
        val newBook = bookDatabase.insertNewCollectible() as? Book ?: return

        newBook.copyFrom(oldCollectible, filePathHelper)
        // For example, if the highest index is 41, the copy gets 42.
        newBook.setIndex(bookDatabase.helper.getHighestIndexNumberInDatabase() + 1)

        bookDatabase.helper.saveCollectibleChanges(newBook, true, true)
    }

    override fun getDatabase(): Database = bookDatabase
}
