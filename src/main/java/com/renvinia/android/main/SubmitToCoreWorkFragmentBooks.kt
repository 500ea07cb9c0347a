/*
 * Books variant of the submit work fragment: it loads the collectible from the book database and
 * builds the submit and cover-upload queries. Each query starts from a fresh
 * CoreSearchParametersBase made from the fragment's context, iapHelper and prefs.
 */
package com.renvinia.android.main

import com.renvinia.android.AppConstants
import com.renvinia.android.BookPrefs
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersSubmit
import com.renvinia.android.search.CoreSearchParametersUploadCover
import com.renvinia.android.search.SubmitToCoreCoverType

class SubmitToCoreWorkFragmentBooks(val bookDatabase: BookDatabase,
									listener: Listener,
									appConstants: AppConstants,
									val iapHelper: IapHelperBooks,
									prefs: BookPrefs) : SubmitToCoreWorkFragment(listener, appConstants, prefs) {
	
	
	
	override suspend fun getCollectibleFor(collectibleId: Int): Collectible {
		// A missing collectible throws an Error. This propagates out of the coroutine in
		// submitCollectibleToCore before willSubmitToCore is called.
		return bookDatabase.helper.getCollectible(collectibleId) ?: throw Error()
	}
	
	
	override fun getCoreSubmitQuery(collectible: Collectible): CoreSearchParameters {
		val coreSearchParametersBase = CoreSearchParametersBase(this.requireContext(), iapHelper, prefs)
		// The cast assumes that every collectible passed in is a Book. submitToCoreUrlString must
		// be set, because !! throws when it is null.
		return CoreSearchParametersSubmit(coreSearchParametersBase, appConstants.submitToCoreUrlString!!, collectible as Book)
	}
	
	override fun getUploadCoverQuery(id: String, coverType: SubmitToCoreCoverType): CoreSearchParameters {
		val coreSearchParametersBase = CoreSearchParametersBase(this.requireContext(), iapHelper, prefs)
		return CoreSearchParametersUploadCover(coreSearchParametersBase, id, coverType)
	}
}
