/*
 * Keeps a property in a SavedStateHandle keyed by its name, returning defaultValue whenever the
 * entry is missing or null.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate19<T>(
    private val handle: SavedStateHandle,
    private val defaultValue: T,
) : ReadWriteProperty<Any, T> {

    /**
     * The fallback is only returned, never stored in the handle.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        handle.get<T>(property.name) ?: defaultValue

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) =
        handle.set(property.name, value)
}
