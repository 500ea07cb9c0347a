/*
 * Base class for a remote search: it holds the query parameters, runs the query on the calling
 * thread through QueryExecutor, and keeps the reply XML and the results parsed from it. Callers
 * set coreSearchParameters before calling startSearchingSynchronously. Another thread may call
 * cancelSearching meanwhile, and the flag is checked only after the query returns. The
 * checked-result and thumbnail helpers all read coreSearchResults, which readExternal and
 * writeExternal also carry through serialization.
 */
package com.renvinia.android

import android.text.TextUtils
import com.renvinia.android.search.CoreSearchParameters
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import kotlinx.coroutines.runBlocking

abstract class CoreSearch : Externalizable {
    interface CoreSearchListener {
        fun coreSearchDidStart(coreSearch: CoreSearch)
        fun coreSearchDidEnd(coreSearch: CoreSearch, response: CLZResponse)
    }

    class CoreSearchResponseParser : QueryExecutor.ResponseParser {
        /**
         * Reads the response element's iserror, code and message tags into the CLZResponse, and
         * the bool from iserror goes into its first constructor argument. If the XML cannot be
         * navigated, that argument is true with code -1. If no response child is found, the
         * defaults false, 0 and an empty message are kept.
         */
        override fun getResponseFromXml(xml: String): CLZResponse {
            val vn = VTDHelp.navigatorInRootForXMLString(xml)
            var success = false
            var code = 0
            var message: String? = ""

            if (vn != null) {
                VTDHelp.toRoot(vn)
                if (VTDHelp.toFC(vn, "response")) {
                    success = VTDHelp.boolForTag(vn, "iserror")
                    code = VTDHelp.intForTag(vn, "code")
                    message = VTDHelp.textForTag(vn, "message")
                }
            } else {
                success = true
                code = -1
                message = "Invalid XML received."
            }

            return CLZResponse(success, code, message, xml)
        }
    }

    var isSelected: Boolean = false

    @JvmField
    var resultXml: String? = null
    var coreSearchParameters: CoreSearchParameters? = null

    open fun canSubmit() = false
    private var mIsSearching: Boolean = false // not saved
    @Volatile
    private var mIsCancelled: Boolean = false // not saved
    var coreSearchResults: ArrayList<CoreSearchResult> = ArrayList()

    fun isSearching(): Boolean {
        return mIsSearching
    }

    fun setIsSearching(isSearching: Boolean) {
        mIsSearching = isSearching
    }

    fun cancelSearching() {
        mIsCancelled = true
    }

    fun getNumberOfCheckedSearchResults(): Int {
        return getCheckedSearchResults().size
    }

    /**
     * Collects the checked results each top-level result reports into a new list; no results gives
     * an empty list.
     */
    fun getCheckedSearchResults(): List<CoreSearchResult> {
        val list = ArrayList<CoreSearchResult>()
        for (coreSearchResult in coreSearchResults) {
            list.addAll(coreSearchResult.getCheckedSearchResults())
        }
        return list
    }

    abstract fun isDetailSearch(): Boolean

    @Throws(IOException::class, ClassNotFoundException::class)
    override fun readExternal(objectInput: ObjectInput?) {
        val version = objectInput!!.readInt()
        val hashCode = objectInput!!.readInt()
        val isSelected = objectInput!!.readBoolean()

        val coreSearchName = objectInput!!.readObject() as String?
        this.resultXml = objectInput.readObject() as String?
        this.coreSearchResults = objectInput.readObject() as ArrayList<CoreSearchResult>
    }

    @Throws(IOException::class)
    override fun writeExternal(objectOutput: ObjectOutput?) {
        // Writes fixed values 0, false and an empty string into the slots readExternal skips,
        // keeping the field layout the same on both sides.
        objectOutput!!.writeInt(SERIALIZED_VERSION)

        objectOutput!!.writeInt(0)
        objectOutput!!.writeBoolean(false)

        objectOutput!!.writeObject("")
        objectOutput!!.writeObject(this.resultXml)
        objectOutput!!.writeObject(this.coreSearchResults)
    }

    /**
     * Takes element 0 of the collected checked list, or null when nothing is checked.
     */
    fun getFirstCheckedSearchResult(): CoreSearchResult? {
        if (getCheckedSearchResults().isNotEmpty()) {
            return getCheckedSearchResults()?.get(0)
        } else {
            return null
        }
    }

    /**
     * Runs the search on the calling thread (never the main thread) and keeps the reply and its
     * results. Without parameters nothing is sent and an error response is returned.
     */
    fun startSearchingSynchronously(): CLZResponse {
        val parameters = coreSearchParameters ?: return CLZResponse.genericErrorResponse("No search parameters")
        val app = CLZApplication.instance
        // Cleared before the query so a cancel left over from an earlier run does not discard this
        // one.
        mIsCancelled = false
        mIsSearching = true
        // Blocks this thread until mangledQuery returns. The cancel flag is not passed in, so a
        // cancel only takes effect once the query comes back.
        val response = runBlocking {
            QueryExecutor.mangledQuery(app, app.appConstants.connectUtilAppName, app.prefs, parameters.searchUrlString, parameters.xmlQueryString, CoreSearchResponseParser())
        }
        mIsSearching = false
        if (mIsCancelled) {
            return CLZResponse.genericErrorResponse("Search cancelled")
        }
        // On an error reply, the previous resultXml and results are left unchanged.
        if (!response.isError) {
            resultXml = response.result
            coreSearchResults = parameters.parseSearchResultsFromXml(response.result)
        }
        return response
    }

    fun getSearchResult(): CoreSearchResult? {
        if (coreSearchResults.isNotEmpty()) {
            return coreSearchResults?.get(0)
        } else {
            return null
        }
    }

    /**
     * Prefers the first non-empty thumbnail among checked results, then falls back to the
     * top-level results. Returns null when there are no results or none has a thumbnail.
     */
    val thumbURLString: String?
        get() {
            if (coreSearchResults.isNotEmpty()) {
                for (searchResult in getCheckedSearchResults()) {
                    if (!TextUtils.isEmpty(searchResult.thumbURLString)) {
                        return searchResult.thumbURLString
                    }
                }

                for (searchResult in coreSearchResults) {
                    if (!TextUtils.isEmpty(searchResult.thumbURLString)) {
                        return searchResult.thumbURLString
                    }
                }
            }
            return null
        }

    /**
     * Matches top-level results by identity, not equals, and otherwise asks each result whether it
     * contains the argument.
     */
    fun doesContainResult(searchResult: CoreSearchResult?): Boolean {
        for (aSearchResult in coreSearchResults) {
            if (aSearchResult === searchResult || aSearchResult.doesContainResult(searchResult)) {
                return true
            }
        }

        return false
    }

    /**
     * True as soon as any given result is found; a null or empty list gives false.
     */
    fun doesContainResults(searchResults: List<CoreSearchResult>?): Boolean {
        for (searchResult in searchResults.orEmpty()) {
            if (doesContainResult(searchResult)) {
                return true
            }
        }

        return false
    }

    companion object {
        /**
         * Written as the first int of every stream; readExternal reads it without checking it.
         */
        private val SERIALIZED_VERSION = 1
        private val serialVersionUID = 458880173313412617L
    }
}
