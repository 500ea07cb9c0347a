/*
 * Backs a nullable property with a SavedStateHandle entry whose key is the property's name.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate26<T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, T?> {

    /**
     * Reads null until something is stored; thisRef is ignored.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
        handle.set(property.name, value)
}
