/*
 * Backs a nullable property with a SavedStateHandle entry named after the property, with no
 * default.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate11<T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, T?> {

    /**
     * Absent key reads as null; the owning object is ignored.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): T? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
        handle.set(property.name, value)
}
