/*
 * Backs a delegated property with a SavedStateHandle entry keyed by the property's name, and a key
 * that holds nothing reads as null.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateProperty32<R : Any, T>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<R, T?> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        return handle[property.name]
    }

    override fun setValue(
        thisRef: R,
        property: KProperty<*>,
        value: T?,
    ) {
        // Null is written through as well, so it reads back the same as a missing key.
        handle[property.name] = value
    }
}
