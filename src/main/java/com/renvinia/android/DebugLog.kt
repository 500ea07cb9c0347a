package com.renvinia.android

import android.util.Log

/**
 * Writes a debug line to the log under the given tag.
 */
fun debugLog(tag: String, message: String) {
    Log.d(tag, message)
}
