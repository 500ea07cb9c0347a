/*
 * Keeps a nullable property in a SavedStateHandle under the property's name, read and written
 * directly.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate22<T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, T?> {

    /**
     * Absent key gives null; the owning object plays no part.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
        handle.set(property.name, value)
}
