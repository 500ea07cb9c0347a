package com.renvinia.android.edit

import com.renvinia.android.entity.Book

/**
 * Stores the list order as each book's box-set order (1-based, like the position labels). The
 * books are read fresh from the database; the collectible open in the edit screen gets the same
 * order, so its later save keeps it.
 */
internal suspend fun saveBooks(boxSetBooks: List<BoxSetBook>, fragment: ManagePickListBoxSetFragment) {
    val database = fragment.bookDatabase
    boxSetBooks.forEachIndexed { index, boxSetBook ->
        val order = index + 1
        (fragment.collectible as? Book)?.takeIf { it.id == boxSetBook.databaseId }?.setBoxSetOrder(order)

        val book = BoxSetBook.toBook(boxSetBook, database) ?: return@forEachIndexed
        if (book.getBoxSetOrder() != order) {
            book.setBoxSetOrder(order)
            book.setDirty(true)
            database.helper.saveCollectibleChanges(book)
        }
    }
}
