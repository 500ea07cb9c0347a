/*
 * Holds a book query's parameters: ids, title, author, ISBN, LCCN, and whether it runs a search or
 * a details lookup. It stores them through CoreSearch's externalization hooks. Both readExternal
 * and writeExternal run the superclass step, then a version int, then the seven fields in one
 * fixed order, so the two must change together.
 */
package com.renvinia.android

import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput

class CoreSearchBooks : CoreSearch() {

	companion object {
		private const val serialVersionUID = -6547669948963313478L
		private const val SERIALIZED_VERSION = 1
	}

	enum class QueryType {
		BOOK_SEARCH,
		BOOK_DETAILS
	}

		var queryType: QueryType? = null
		var clzId: String? = ""
		var clzMediaId: String? = ""

		var title: String? = ""
		var author: String? = ""
		var isbn: String? = ""
		var lccn: String? = ""


	override fun canSubmit(): Boolean {
		// Can be submitted only while an ISBN is present and no results are held yet; title,
		// author or LCCN alone never allow a submit.
		var success = !isbn.isNullOrEmpty() && coreSearchResults.size == 0

		return success
	} // canSubmit

	override fun isDetailSearch(): Boolean {
		return (queryType == QueryType.BOOK_DETAILS)
	}

	@Throws(IOException::class, ClassNotFoundException::class)
	override fun readExternal(objectInput: ObjectInput?) {
		// The !! throws a NullPointerException on a null stream before any field is read.
		val input = objectInput!!
		super.readExternal(input)
		// serialized version, not needed yet
		input.readInt()
		clzId = input.readObject() as String?
		clzMediaId = input.readObject() as String?
		title = input.readObject() as String?
		author = input.readObject() as String?
		isbn = input.readObject() as String?
		lccn = input.readObject() as String?
		queryType = input.readObject() as QueryType?
	} // readExternal

	@Throws(IOException::class)
	override fun writeExternal(objectOutput: ObjectOutput?) {
		val output = objectOutput!!
		super.writeExternal(output)
		output.writeInt(SERIALIZED_VERSION)
		output.writeObject(clzId)
		output.writeObject(clzMediaId)
		output.writeObject(title)
		output.writeObject(author)
		output.writeObject(isbn)
		output.writeObject(lccn)
		output.writeObject(queryType)
	} // writeExternal

} // CoreSearchBooks
