package com.renvinia.android.util

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate backed by SharedPreferences; an absent key reads as defaultValue. Setting null
 * removes the key, so it then reads as defaultValue too.
 */
class StringPref(
    private val prefs: SharedPreferences,
    private val key: String,
    private val defaultValue: String? = null
) : ReadWriteProperty<Any, String?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): String? {
        return prefs.getString(key, defaultValue)
    }

    /**
     * edit uses apply, so the disk write is asynchronous while reads see the value at once.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        prefs.edit {
            putString(key, value)
        }
    }
}
