/*
 * Holds a folder item's name and sort name as non-null strings and writes both to JSON under
 * "displayName" and "sortName".
 */
package com.renvinia.android.folder

import org.json.JSONObject

data class FolderItemStub(private val name: String, private val sortName: String) {

    fun getDisplayName(displaySortName: Boolean): String {
        // An empty sort name falls back to the name.
        return if (displaySortName && sortName.isNotEmpty()) {
            sortName
        }
        else {
            name
        }
    }

    fun getIdentifyingName(): String {
        return name
    }

    fun toJsonObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("displayName", name)
        jsonObject.put("sortName", sortName)
        return jsonObject
    }
}
