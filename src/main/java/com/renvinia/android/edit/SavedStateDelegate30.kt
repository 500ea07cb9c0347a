/*
 * Keeps a nullable property in a SavedStateHandle under the property's name, read and written
 * directly.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate30<T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, T?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T? =
        handle.get(property.name)

    /**
     * Properties sharing this handle and name write the same entry.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
        handle.set(property.name, value)
}
