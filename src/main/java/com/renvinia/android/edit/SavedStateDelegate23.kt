/*
 * Stores a nullable property in a SavedStateHandle keyed only by the property's name.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate23<T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, T?> {

    /**
     * Null until set; thisRef does not affect the key.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
        handle.set(property.name, value)
}
