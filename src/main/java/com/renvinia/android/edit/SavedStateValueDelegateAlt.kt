/*
 * Delegates a property to a SavedStateHandle entry whose key is the property name, so reads and
 * writes go straight to the saved state.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateValueDelegateAlt(private val handle: SavedStateHandle) : ReadWriteProperty<Any, Any?> {
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
        handle[property.name] = value
    }
    override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
        // A missing key reads as null, since there is no default.
        return handle.get<Any>(property.name)
    }
}
