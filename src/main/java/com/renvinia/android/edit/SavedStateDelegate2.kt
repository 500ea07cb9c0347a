/*
 * Stores a nullable property in a SavedStateHandle, using only the property's name as the key.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate2<T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, T?> {

    /**
     * Reads null until a value is set; thisRef is ignored.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
        handle.set(property.name, value)
}
