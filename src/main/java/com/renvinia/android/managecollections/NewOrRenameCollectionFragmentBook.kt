/*
 * Backs the collection dialog with the application's BookDatabase: it reads, inserts and updates
 * SubCollection rows, and the database reference is set in onCreate before the base class runs.
 */
package com.renvinia.android.managecollections

import android.os.Bundle
import com.renvinia.R
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import kotlinx.coroutines.runBlocking

class NewOrRenameCollectionFragmentBook : NewOrRenameCollectionFragment() {
    private lateinit var bookDatabase: BookDatabase
    override val layoutResourceId = R.layout.fragment_add_collection

    override fun getSubCollections(): List<SubCollectionBase> {
        // runBlocking holds the calling thread until the suspending query returns; this includes
        // the main thread when Done is tapped.
        return runBlocking {
            bookDatabase.helper.getSubCollections()
        }
    }

    override fun insertNewSubCollection(): SubCollectionBase {
        return bookDatabase.insertDBObject(SubCollection::class.java) as SubCollectionBase
    }

    override fun save(subCollection: SubCollectionBase) {
        // Only SubCollection instances are written; other SubCollectionBase types are ignored, and
        // a null DAO skips the update.
        if (subCollection is SubCollection) {
            val subCollectionDao = bookDatabase.getDaoForClass(SubCollection::class.java)
            subCollectionDao?.update(subCollection)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the database is ready before any base-class step runs.
        bookDatabase = CLZApplicationBooks.instance.database
        super.onCreate(savedInstanceState)
    }
}
