/*
 * Backs a Boolean property with one SharedPreferences key: reads return the stored value, and
 * assignments write it.
 */
package com.renvinia.android.util

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BoolPref(
    private val prefs: SharedPreferences,
    private val key: String,
    private val defaultValue: Boolean = false
) : ReadWriteProperty<Any, Boolean> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        // A key that was never written reads as defaultValue.
        return prefs.getBoolean(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        // The edit is applied rather than committed, so the disk write finishes in the background.
        prefs.edit {
            putBoolean(key, value)
        }
    }
}
