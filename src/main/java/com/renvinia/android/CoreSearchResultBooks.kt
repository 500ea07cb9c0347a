/*
 * Turns book search XML into result objects and lets a chosen result be shown, serialized and
 * turned into a stored Book. parseSearchResults reads a whole response and fills id, title,
 * author, covers and other fields on each result through loadFromXML. Later steps read the same
 * response through xmlNav, such as cover URLs and the id refresh after a details lookup. Override
 * cover URLs take priority for display and, in postProcessCollectible, are downloaded into the new
 * Book. Serialized data carries a version so older streams without the override fields can still
 * be read.
 */
package com.renvinia.android

import android.content.Context
import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.enums.SetCoverMethod
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersDetailBook
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.downloadCover
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import kotlinx.coroutines.runBlocking

class CoreSearchResultBooks : CoreSearchResult() {

	var id: String? = null
	var title: String? = null
    var description: String? = null
	var hasCover: String? = null
	var covers: String? = null
    var format: String? = null
	var author: String? = null
	var publisher: String? = null
    var isbn: String? = null
    var lccn: String? = null
    var publicationYear: String? = null

	/**
	 * Override URLs win over the parsed thumbnail and large cover in the getDisplay* methods; a
	 * non-empty front override is also downloaded during postProcessCollectible.
	 */
	var overrideThumb: String? = null
	var overrideFrontCover: String? = null

	override fun getPrimaryDetailsString(): String {
		return CLZStringUtils.concatWithSeparator(author, title, " - ")
	}

	override fun getSecondaryDetailsString(): String {
		return CLZStringUtils.concatWithSeparator(publisher, isbn, " - ")
	}


	/**
	 * Exact, case-sensitive match: "yes" or a null value give false.
	 */
	fun hasCover(): Boolean {
		return "Yes" == hasCover
	}

	override fun getAddAutoProgressString(): String {
		return CLZStringUtils.concatWithSeparatorNotNull(title, author, " - ")
	} // getAddAutoProgressString

	@Throws(IOException::class, ClassNotFoundException::class)
	override fun readExternal(`in`: ObjectInput) {
		super.readExternal(`in`)

		// Version 1 streams end after publicationYear, so the two overrides and coverLargeUrl keep
		// their current values; the read order must mirror writeExternal.
		val serialized_version = `in`.readInt()

		id = `in`.readObject() as String?
		title = `in`.readObject() as String?
		description = `in`.readObject() as String?
		hasCover = `in`.readObject() as String?
		covers = `in`.readObject() as String?
		format = `in`.readObject() as String?
		author = `in`.readObject() as String?
		publisher = `in`.readObject() as String?
		isbn = `in`.readObject() as String?
		lccn = `in`.readObject() as String?
		publicationYear = `in`.readObject() as String?

		if (serialized_version >= 2) {
			overrideFrontCover = `in`.readObject() as String?
			overrideThumb = `in`.readObject() as String?
            coverLargeUrl = `in`.readObject() as String?
		}

	} // readExternal

	@Throws(IOException::class)
	override fun writeExternal(out: ObjectOutput) {
		super.writeExternal(out)

		// Always writes version 2 and all three later fields, so readExternal with a version of 2
		// or more reads them back.
		out.writeInt(SERIALIZED_VERSION)

		out.writeObject(id)
		out.writeObject(title)
		out.writeObject(description)
		out.writeObject(hasCover)
		out.writeObject(covers)
		out.writeObject(format)
		out.writeObject(author)
		out.writeObject(publisher)
		out.writeObject(isbn)
		out.writeObject(lccn)
		out.writeObject(publicationYear)

		out.writeObject(overrideFrontCover)
		out.writeObject(overrideThumb)
		out.writeObject(coverLargeUrl)

	} // writeExternal

	override fun generateCoreSearchParametersForDetails(context: Context, iapHelper: IapHelper, prefs: Prefs): CoreSearchParameters {
		val coreSearchBase = CoreSearchParametersBase(context, iapHelper, prefs)
		// A missing id becomes an empty string rather than failing.
		return CoreSearchParametersDetailBook(coreSearchBase, id?:"", prefs.currentClzCurrency)
	}

	override fun getXMLListTagName(): String? {
		return "booklist"
	}

	override fun getXMLCollectibleTagName(): String {
		return "book"
	}

	/**
	 * Goes from the root to the first booklist, then its first book, reads coverfront, and leaves
	 * the cursor at the root again so other readers of xmlNav start from a known position; returns
	 * null if there is no document or either element is missing.
	 */
	fun getFrontCoverUrl(): String? {
		val xmlNav = this.xmlNav ?: return null

		var url: String? = null
		VTDHelp.toRoot(xmlNav)
		if (VTDHelp.toFC(xmlNav, "booklist") && VTDHelp.toFC(xmlNav, "book")) {
			url = VTDHelp.textForTag(xmlNav, "coverfront")
		}
		VTDHelp.toRoot(xmlNav)

		return url
	}

	override fun parseCoverURLS() {
		// An empty or missing coverfront keeps the coverLargeUrl found by loadFromXML.
		val url = getFrontCoverUrl()
		if (!url.isNullOrEmpty()) {
			coverLargeUrl = url
		}
	}

	/**
	 * Same walk as getFrontCoverUrl but reads the coverback2 tag.
	 */
	fun getBackCoverUrl(): String? {
		val xmlNav = this.xmlNav ?: return null

		var url: String? = null
		VTDHelp.toRoot(xmlNav)
		if (VTDHelp.toFC(xmlNav, "booklist") && VTDHelp.toFC(xmlNav, "book")) {
			url = VTDHelp.textForTag(xmlNav, "coverback2")
		}
		VTDHelp.toRoot(xmlNav)

		return url
	}

	/**
	 * Expects the bookmark to point at one match element; every tag is read as a child of it.
	 */
	fun loadFromXML(bm: BookMark, queryType: CoreSearchBooks.QueryType?) {
		val vn = VTDHelp.getNavigatorAtBookMark(bm)

		id = VTDHelp.textForTag(vn, "id")
		title = VTDHelp.textForTag(vn, "title")

		if (vn.toElement(VTDNav.FC, "publisher")) {
			publisher = VTDHelp.textForTag(vn, "displayname")
		}
		// Moving into publisher left the cursor there, so it is put back on the match before
		// author and the later tags are read.
		bm.setCursorPosition()

		if (vn.toElement(VTDNav.FC, "author")) {
			author = VTDHelp.textForTag(vn, "displayname")
		}
		bm.setCursorPosition()

		format = VTDHelp.textForTag(vn, "format")
		isbn = VTDHelp.textForTag(vn, "isbn")
		lccn = VTDHelp.textForTag(vn, "lccn")
		description = VTDHelp.textForTag(vn, "description")

		hasCover = VTDHelp.textForTag(vn, "cover")

		setThumbURLString(VTDHelp.textForTag(vn, "thumb"))
        coverLargeUrl = VTDHelp.textForTag(vn, "coverlarge")

		publicationYear = VTDHelp.textForTag(vn, "publicationyear")
	}

	override fun updateAfterDetailSearch() {
		try {
			val xmlNav = this.xmlNav ?: return
			// Walks down from wherever the cursor currently sits; if booklist or book is missing
			// the id stays unchanged.
			if (!(xmlNav.toElement(VTDNav.FC, "booklist") && xmlNav.toElement(VTDNav.FC, "book"))) return

			VTDHelp.textForTag(xmlNav, "clzbookid").let {
				// An empty clzbookid keeps the id from the search result; any exception is printed
				// and swallowed.
				if (!TextUtils.isEmpty(it))  {
					id = it
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun getDisplayFrontCover(): String? {
		// An empty override counts as absent, so "" falls back to coverLargeUrl.
		return if (overrideFrontCover.isNullOrEmpty()) {
			coverLargeUrl
		} else {
			overrideFrontCover
		}
	}

	fun getDisplayThumbCover(): String? {
		return if (overrideThumb.isNullOrEmpty()) {
			mThumbURLString
		} else {
			overrideThumb
		}
	}

	// Takes the first part of a pipe-separated ID
	fun setCombinedID(combinedID: String) {
		// Example: "123|456" gives id "123". "|456" gives id "". "" splits to [""], dropLastWhile
		// empties it, and the id stays unchanged.
		val pattern = Regex("\\|")
		val ident = pattern.split(combinedID).dropLastWhile { it.isEmpty() }.toTypedArray()
		if (ident.isNotEmpty()) {
			id = ident[0]
		}
	}

	override fun postProcessCollectible(freshCollectible: Collectible, filePathHelper: FilePathHelper) {
		super.postProcessCollectible(freshCollectible, filePathHelper)

		val book = freshCollectible as Book
		// The local copy lets the null check smart-cast for the blocking download below.
		val overrideFrontCover = overrideFrontCover
		if (overrideFrontCover == null || overrideFrontCover.isEmpty()) return

        // runBlocking holds the calling thread until the download finishes.
        val download = runBlocking {downloadCover(overrideFrontCover, filePathHelper)}
		val coverFile = download.coverFile
        book.setFrontCoverFile(coverFile, false, 0, filePathHelper, SetCoverMethod.MOVE)
		book.setHasCustomCover(true)
	}

	override fun setOverrideBarcodeWithSearch(search: CoreSearch) {
		// Throws ClassCastException if the search is not a CoreSearchBooks.
		setOverrideBarcodeWithSearch((search as CoreSearchBooks).isbn)
	}

	companion object {

        // ----------------------- Static Functions

		private const val serialVersionUID = 725099608143214835L
		private const val SERIALIZED_VERSION = 2

		private val LOG = CoreSearchResultBooks::class.java.simpleName

		/**
		 * Yields at most one result, only when booklist, book and match are nested in that order;
		 * the full response is kept on it as resultXML.
		 */
		private fun parseBookDetailXML(bm: BookMark, xmlString: String): ArrayList<CoreSearchResult> {
			val result = ArrayList<CoreSearchResult>()

			val vn = VTDHelp.getNavigatorAtBookMark(bm)

			// Each toElement moves the cursor, so a failed step leaves it part-way down and no
			// result is added.
			if (vn.toElement(VTDNav.FC, "booklist") && vn.toElement(VTDNav.FC, "book") && vn.toElement(VTDNav.FC, "match")) {
				val bmResult = BookMark(vn)

				val coreSearchResult = CoreSearchResultBooks()
				coreSearchResult.loadFromXML(bmResult, CoreSearchBooks.QueryType.BOOK_DETAILS)
				coreSearchResult.resultXML = xmlString
				result.add(coreSearchResult)

				bmResult.setCursorPosition()
			}

			return result
		}

		private fun parseBookSearchXML(bm: BookMark, xmlString: String): ArrayList<CoreSearchResult> {
			val result = ArrayList<CoreSearchResult>()

			val vn = VTDHelp.getNavigatorAtBookMark(bm)

			// A search response whose first book has script "details" is really a single-book
			// answer, so it goes through the detail parser instead.
			if (vn.toElement(VTDNav.FC, "booklist") && vn.toElement(VTDNav.FC, "book") && "details" == VTDHelp.textForTag(vn, "script")) {
				vn.toElement(VTDNav.ROOT)

				if (vn.toElement(VTDNav.FC, "booklist") && vn.toElement(VTDNav.FC, "book") && vn.toElement(VTDNav.FC, "match")) {
					// Saves the cursor, now on match, into the root bookmark so parseBookDetailXML
					// starts there.
					bm.setCursorPosition()
					result.addAll(parseBookDetailXML(bm, xmlString))

					if (result.size > 0) {
						// A single detail hit is preselected.
						result[0].isSelected = true
					}
					return result
				}
			}

			// Back to the bookmarked position before scanning for match elements.
			bm.setCursorPosition()

			if (vn.toElement(VTDNav.FC, "match")) {
				// Each match is bookmarked and restored after loading, because loadFromXML moves
				// the cursor; NS then steps to the next sibling match.
				do {
					val bmResult = BookMark(vn)

					val coreSearchResult = CoreSearchResultBooks()
					coreSearchResult.loadFromXML(bmResult, CoreSearchBooks.QueryType.BOOK_DETAILS)
					result.add(coreSearchResult)

					bmResult.setCursorPosition()
				} while (vn.toElement(VTDNav.NS))
			}

			return result
		}

		fun parseSearchResults(xmlResponseString: String, queryType: CoreSearchBooks.QueryType): ArrayList<CoreSearchResult> {

			val result = ArrayList<CoreSearchResult>()

			// Unparseable XML gives an empty list.
			val bm = VTDHelp.rootBookmarkForXMLString(xmlResponseString) ?: return result

			if (queryType == CoreSearchBooks.QueryType.BOOK_SEARCH) {

				try {
					// A NavException is printed and the list stays empty, since addAll runs only
					// after parsing returns.
					result.addAll(parseBookSearchXML(bm, xmlResponseString))
				} catch (e: NavException) {
					e.printStackTrace()
				}

			} else if (queryType == CoreSearchBooks.QueryType.BOOK_DETAILS) {
				try {
					result.addAll(parseBookDetailXML(bm, xmlResponseString))
				} catch (e: NavException) {
					e.printStackTrace()
				}
			}

			return result
		}

	}
}
