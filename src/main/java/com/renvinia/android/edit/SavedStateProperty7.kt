/*
 * Stores a delegated property in a SavedStateHandle by property name and reads it back, giving
 * null when the key holds nothing.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateProperty7<R : Any, T>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<R, T?> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        // Properties with the same name on different receivers share this key when they share the
        // handle.
        return handle[property.name]
    }

    override fun setValue(
        thisRef: R,
        property: KProperty<*>,
        value: T?,
    ) {
        handle[property.name] = value
    }
}
