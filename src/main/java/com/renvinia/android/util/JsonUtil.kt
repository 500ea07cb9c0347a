package com.renvinia.android.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads of a reply's JSON that give null, not an exception, for a missing or null value.
 */
object JsonUtil {
    fun getJsonArray(jsonObject: JSONObject, name: String): JSONArray? = jsonObject.optJSONArray(name)

    fun getString(jsonObject: JSONObject, name: String): String? =
        if (jsonObject.isNull(name)) null else jsonObject.optString(name)
}
