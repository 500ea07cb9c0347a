package com.renvinia.android.search

import org.json.JSONObject

/**
 * One suggestion of an instant search. Each product's subclass reads its own fields from the
 * suggestion's element of the reply's "suggest" array.
 */
abstract class InstantSearchResult {
    abstract fun updateWithJSONObject(jsonObject: JSONObject)
}
