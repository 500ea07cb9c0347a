package com.renvinia.android.search

import com.renvinia.android.util.JsonUtil
import org.json.JSONObject

/**
 * A book that the online database suggests for the text typed so far: its title and author.
 */
class InstantSearchResultBooks : InstantSearchResult() {
    var title: String? = null
    var author: String? = null

    override fun updateWithJSONObject(jsonObject: JSONObject) {
        title = JsonUtil.getString(jsonObject, "title")
        author = JsonUtil.getString(jsonObject, "author")
    }
}
