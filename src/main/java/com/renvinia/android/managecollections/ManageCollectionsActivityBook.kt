/*
 * Gives the shared manage-collections screen its book-app parts: the sub-collections read from the
 * book database, saving through the SubCollection DAO, and the book variants of the new-or-rename
 * and remove fragments.
 */
package com.renvinia.android.managecollections

import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.main.RemoveCollectionFragment
import kotlinx.coroutines.runBlocking

class ManageCollectionsActivityBook : ManageCollectionsActivity() {
    private val bookDatabase: BookDatabase = CLZApplicationBooks.instance.database

    override fun getSubCollectionList(): MutableList<SubCollectionBase> {
        // Blocks the calling thread until the query returns, because the base class expects the
        // list right away. A copy is returned because the base reorders it in place.
        return runBlocking {
            bookDatabase.helper.getSubCollections().toMutableList()
        }
    }

    override fun getNewCollectionsAdapter(): CollectionsAdapter {
        return CollectionsAdapter()
    }

    override fun save(base: SubCollectionBase) {
        // Only a SubCollection is written; any other SubCollectionBase, or a null DAO, leaves the
        // call without saving anything.
        if (base is SubCollection) {
            val subCollectionDao = bookDatabase.getDaoForClass(SubCollection::class.java)
            subCollectionDao?.update(base)
        }
    }

    override fun getNewOrEditCollectionFragment(): NewOrRenameCollectionFragment {
        return NewOrRenameCollectionFragmentBook()
    }

    override fun getRemoveCollectionFragment(): RemoveCollectionFragment {
        return RemoveCollectionFragmentBook()
    }

    /**
     * The base is not read, so every collection gets the same plural taken from the app's
     * constants.
     */
    override fun getCollectibleNamePluralForCollection(base: SubCollectionBase): String {
        return CLZApplicationBooks.instance.appConstants.collectibleNamePlural
    }
}
