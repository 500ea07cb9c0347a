/*
 * Keeps a property in a SavedStateHandle under its name, substituting defaultValue for a missing
 * or null entry.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate25<T>(
    private val handle: SavedStateHandle,
    private val defaultValue: T,
) : ReadWriteProperty<Any, T> {

    /**
     * Example: before any write, the read yields defaultValue without storing it.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        handle.get<T>(property.name) ?: defaultValue

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) =
        handle.set(property.name, value)
}
