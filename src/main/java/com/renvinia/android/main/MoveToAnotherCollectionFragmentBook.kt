/*
 * Book variant of the move screen. It uses the books application's database and returns 0 for
 * every collection icon, so the adapter hides icons. It loads sub-collections through the database
 * helper.
 */
package com.renvinia.android.main

import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.SubCollectionBase

import kotlinx.coroutines.runBlocking

class MoveToAnotherCollectionFragmentBook : MoveToAnotherCollectionFragment() {
    override val database: BookDatabase = CLZApplicationBooks.getInstance().database

    override fun getCollectionIconResIdForCollection(collection: SubCollectionBase) = 0

    override fun getCollections(): List<SubCollectionBase?>? {
        // runBlocking lets this non-suspending override call the suspend helper. The caller's
        // thread waits for the result.
        return runBlocking {
            database.helper.getSubCollections()
        }
    }
}
