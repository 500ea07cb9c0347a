/*
 * A property delegate that stores an Int under a fixed SharedPreferences key. Each read returns
 * the stored value, or defaultValue if none is stored.
 */
package com.renvinia.android.util

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class IntPref(
    private val prefs: SharedPreferences,
    private val key: String,
    private val defaultValue: Int = 0
) : ReadWriteProperty<Any, Int> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Int {
        return prefs.getInt(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
        // edit applies by default, so the write does not block the caller.
        prefs.edit {
            putInt(key, value)
        }
    }
}
