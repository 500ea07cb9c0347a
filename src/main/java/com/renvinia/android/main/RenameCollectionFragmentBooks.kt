/*
 * Book-database version of the collection naming dialog. New collections are inserted as
 * SubCollection rows, and changes are written back through that class's DAO.
 */
package com.renvinia.android.main

import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.google.inject.Inject

class RenameCollectionFragmentBooks : RenameCollectionFragment() {

    @Inject
    private var bookDatabase: BookDatabase? = null

    override fun getSubCollectionList(): List<SubCollectionBase> {
        return bookDatabase?.subCollections ?: emptyList()
    }

    override fun insertNewCollection(): SubCollectionBase? {
        return bookDatabase?.insertDBObject(SubCollection::class.java)
    }

    /**
     * Anything that is not a SubCollection is ignored without error, and so is every call while
     * the database is null.
     */
    override fun save(existingCollection: SubCollectionBase) {
        (existingCollection as? SubCollection)?.let {
            bookDatabase?.getDaoForClass(SubCollection::class.java)?.update(it)
        }
    }
}
