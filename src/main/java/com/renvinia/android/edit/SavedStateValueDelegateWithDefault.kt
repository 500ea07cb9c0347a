/*
 * Delegates a property to a SavedStateHandle entry named after the property, with a fixed fallback
 * for reads when nothing has been stored yet.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateValueDelegateWithDefault(private val handle: SavedStateHandle, private val defaultValue: Any) : ReadWriteProperty<Any, Any> {
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any) {
        handle[property.name] = value
    }
    override fun getValue(thisRef: Any, property: KProperty<*>): Any {
        // The default is returned but never written to the handle, so the entry stays missing
        // until setValue runs.
        return handle.get<Any>(property.name) ?: run { defaultValue }
    }
}
