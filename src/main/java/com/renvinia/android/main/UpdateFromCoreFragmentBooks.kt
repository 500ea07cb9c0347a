/*
 * Books-specific hooks for updating local books from the core service. It maps local ids to
 * ClzIds, matches bookdetail XML entries back to local books by bookid, and builds the multi-book
 * detail query and the update settings from the book preferences. The database and prefs are taken
 * from the CLZApplicationBooks singleton during construction, so that instance must be ready
 * before this fragment is created.
 */
package com.renvinia.android.main

import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.ClzId
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetailMultipleBooks
import com.renvinia.android.search.CoreUpdateSettings
import com.renvinia.android.search.CoreUpdateSettingsBooks
import com.renvinia.android.util.VTDHelp
import com.ximpleware.BookMark

import gnu.trove.list.TIntList

import java.util.ArrayList

class UpdateFromCoreFragmentBooks : UpdateFromCoreFragment() {
	
	private val bookDatabase: BookDatabase
	private val bookPrefs: BookPrefs
	
	override fun getCollectibleInfoXmlTagName(): String = "bookinfo"
	
	override fun getCollectibleDetailXmlTagName(): String = "bookdetail"
	
	init {
		bookDatabase = CLZApplicationBooks.getInstance().database
		bookPrefs = CLZApplicationBooks.getInstance().prefs
	}
	
	
	/**
	 * Each value the database returns is wrapped in a ClzId, and the database's order is kept.
	 */
	override fun getClzIdsForCollectibleIds(ids: TIntList): List<ClzId> {
		val result = ArrayList<ClzId>()
		for (bookId in bookDatabase.getClzIdsForCollectibleIds(ids)) {
			result.add(ClzId(bookId))
		}
		return result
	}
	
	override suspend fun getCollectiblesForDetailBookMark(bookMark: BookMark): List<Collectible> {
		val navigator = VTDHelp.getNavigatorAtBookMark(bookMark)
		// A detail entry without a bookid tag yields no collectibles rather than an error.
		val bookId = VTDHelp.textForTag(navigator, "bookid") ?: return emptyList()
		return bookDatabase.helper.getCollectiblesWithClzId(bookId)
	}
	
	override fun filterOutResultsFrom(clzIds: List<ClzId>, bookMark: BookMark): List<ClzId> {
		var result: MutableList<ClzId> = ArrayList(clzIds)
		val navigator = bookMark.nav
		// Starting at the first bookdetail element, the bookid of that element and of each
		// following sibling removes all matching ClzIds. The result is therefore the ids the
		// response did not cover. For example, ids [A, B, C] with details for A and C leave [B].
		// If there is no bookdetail element, every id is returned.
		if (VTDHelp.toFC(navigator, getCollectibleDetailXmlTagName())) {
			
			do {
				val bookId = VTDHelp.textForTag(navigator, "bookid")
				val after: MutableList<ClzId> = ArrayList()
				for (clzId in result) {
					if (clzId.clzId != bookId) {
						after.add(clzId)
					}
				}
				result = after
				
			} while (VTDHelp.toNextSibling(navigator))
		}
		
		return result
	}
	
	override fun shouldUpdateCovers(): Boolean {
		return true
	}
	
	/**
	 * Back covers are downloaded only when that is enabled in preferences, and the setting is read
	 * on each access.
	 */
	override val updateCoverSettings: Book.UpdateImageSettingsBooks get() {
		return Book.UpdateImageSettingsBooks(bookPrefs.downloadBackCoversEnabled())
	}
	
	override fun getSearchParametersForClzIds(clzIds: List<ClzId>, baseSearchParameters: CoreSearchParametersBase): CoreSearchParameters {
		return CoreSearchParametersDetailMultipleBooks(baseSearchParameters, clzIds)
	}
	
	override fun getCoreUpdateSettings(updateType: Collectible.UpdateFromCoreType, includeCovers: Boolean): CoreUpdateSettings {
		return CoreUpdateSettingsBooks(updateType, includeCovers, bookPrefs.coreDownloadGenres, bookPrefs.coreDownloadSubjects)
	}
	
}
