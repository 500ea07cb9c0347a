/*
 * Holds a source string and its replacement, which LookupItemFolder passes to the database helper.
 */
package com.renvinia.android.folder

data class QuerySubstituteHack(val source: String, val replacement: String)
