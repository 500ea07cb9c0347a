/*
 * Keeps a delegated property's value in a SavedStateHandle, keyed only by the property name, and
 * returns null for an unset key.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateProperty37<R : Any, T: Any>(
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
        // Assigning null leaves a value that reads back as null, the same as never setting it.
        handle[property.name] = value
    }
}
