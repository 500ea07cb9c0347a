/*
 * Backs a property with a SavedStateHandle entry named after it, falling back to defaultValue when
 * empty.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate18<T>(
    private val handle: SavedStateHandle,
    private val defaultValue: T,
) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        handle.get<T>(property.name) ?: defaultValue

    /**
     * If T allows null, storing null still reads back as defaultValue.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) =
        handle.set(property.name, value)
}
