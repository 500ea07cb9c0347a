/*
 * Stores a delegated property in a SavedStateHandle under the property's name, so the value lives
 * as long as the handle's saved state.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateValueDelegate(private val handle: SavedStateHandle) : ReadWriteProperty<Any, Any?> {
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
        handle[property.name] = value
    }
    override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
        // Gives null when no entry has been saved under that name.
        return handle.get<Any>(property.name)
    }
}
