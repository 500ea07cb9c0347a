/*
 * Fetches instant-search suggestions for a query from a subclass-supplied URL, parses the JSON
 * reply into a result set and caches it per query. doSearchNew builds the URL with getUrlForQuery,
 * runs the HTTP call on the IO dispatcher through doSearch, then turns each "suggest" entry into
 * an object from getNewInstantSearchResult. setShouldClearCache only raises a flag, and the cache
 * is emptied at the start of the next doSearchNew call. Failed or non-JSON replies yield null and
 * are not cached.
 */
package com.renvinia.android.search

import android.net.Uri
import com.renvinia.android.add.InstantSearchHelper
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.JsonUtil
import com.renvinia.android.util.QueryExecutor
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

abstract class InstantSearchManager {

    /**
     * Keyed by the exact query string, so "Abc" and "abc" are cached separately; entries are only
     * removed by a pending clear.
     */
    private val cache = HashMap<String, InstantSearchResultSet>()
    private var instantSearchSettingsProvider: InstantSearchHelper.InstantSearchSettingsProvider? = null
    private var shouldClearCache = false

    private fun getUrlForQuery(stringToSearch: String): URL {
        val builder = Uri.parse(instantSearchUrlString).buildUpon()

        builder.appendQueryParameter("query", stringToSearch)

        // Subclass parameters are added only when a provider is set and returns non-null settings;
        // otherwise the URL carries just the query parameter.
        instantSearchSettingsProvider?.instantSearchSettings?.let {

            applyAdditionalURLParameters(builder, it)
        }


        return URL(builder.build().toString())
    }

    abstract val instantSearchUrlString: String

    abstract fun applyAdditionalURLParameters(urlBuilder: Uri.Builder, settings: InstantSearchHelper.InstantSearchSettings)


    abstract fun getNewInstantSearchResult(): InstantSearchResult

    suspend fun doSearchNew(stringToSearch: String): InstantSearchResultSet? {

        if (shouldClearCache) {
            shouldClearCache = false
            cache.clear()
        }

        val cacheInstantSearchResultSet = cache[stringToSearch]
        if (cacheInstantSearchResultSet != null) return cacheInstantSearchResultSet


        val response = doSearch(getUrlForQuery(stringToSearch))

        val jsonObject = response.jsonObject
        // Errors return null without touching the cache, so the same query goes back to the
        // network on the next call.
        if (response.isError() || jsonObject == null) {
            return null
        }

        val instantSearchResults = mutableListOf<InstantSearchResult>()

        // A missing "suggest" array gives an empty result list rather than null, and autocomplete
        // may still be null.
        val jsonArray = JsonUtil.getJsonArray(jsonObject, "suggest")
        jsonArray?.let {
            for (i in 0 until it.length()) {
                val result = getNewInstantSearchResult().apply {
                    updateWithJSONObject(it.getJSONObject(i))
                }
                instantSearchResults.add(result)
            }
        }
        val autocompleteText = JsonUtil.getString(jsonObject, "autocomplete")
        return InstantSearchResultSet(instantSearchResults, autocompleteText).also {
            cache[stringToSearch] = it
        }
    }

    fun setInstantSearchSettingsProvider(instantSearchSettingsProvider: InstantSearchHelper.InstantSearchSettingsProvider?) {
        this.instantSearchSettingsProvider = instantSearchSettingsProvider
    }

    fun setShouldClearCache() {
        shouldClearCache = true
    }

    companion object {
        /**
         * Failures come back as an error CLZJsonResponse instead of being thrown: a failed call
         * leaves response null, which then falls into the empty-body branch.
         */
        private suspend fun doSearch(url: URL): CLZJsonResponse = withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).build()
            var response: Response? = null
            try {
                val httpClient: OkHttpClient = QueryExecutor.okHttpClient
                response = httpClient.newCall(request).execute()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                val responseBody = response?.body?.string()
                response?.close()
                // A null body from a failed request and an empty body are both reported as errors.
                if (responseBody == null || responseBody.isEmpty()) {
                    return@withContext CLZJsonResponse(true, CLZResponse.CLZRESPONSE_DEFAULT, "Empty response", responseBody, null)
                }
                try {
                    val jsonObject = JSONObject(responseBody)
                    CLZJsonResponse(false, CLZResponse.CLZRESPONSE_DEFAULT, "", responseBody, jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    CLZJsonResponse(true, CLZResponse.CLZRESPONSE_DEFAULT, "Exception: " + e.localizedMessage, responseBody, null)

                }

            } catch (e: IOException) {
                e.printStackTrace()
                CLZJsonResponse(true, CLZResponse.CLZRESPONSE_DEFAULT, "Default", null, null)
            } finally {
                response?.close()
            }

        }
    }
}
