/*
 * Book variant of the collections screen: it supplies book-specific remove and rename dialogs,
 * reads sub-collections from the book database and writes edited ones back through that database's
 * DAO.
 */
package com.renvinia.android.main

import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.SubCollection
import com.renvinia.android.entity.SubCollectionBase
import com.google.inject.Inject

class CollectionsFragmentBooks : CollectionsFragment() {

	@Inject
	private var bookDatabase: BookDatabase? = null

	override fun getNewRemoveCollectionFragment(): RemoveCollectionFragment {
		return RemoveCollectionFragmentBooks()
	}

	override fun getNewRenameCollectionFragment(): RenameCollectionFragment {
		return RenameCollectionFragmentBooks()
	}

	// Database Operations --------------------------------------------------------------------------------------------------------------------------
	override fun getSubCollectionList(): List<SubCollectionBase> {
		// With no database the screen gets an empty list instead of null.
		return bookDatabase?.subCollections ?: listOf()
	}

	override fun save(existingCollection: SubCollectionBase) {
		// Anything that is not a SubCollection is skipped, because the DAO is fetched for that
		// class only.
		val collection = existingCollection as? SubCollection ?: return
		bookDatabase?.getDaoForClass(SubCollection::class.java)?.update(collection)
	}
}
