/*
 * Backs a property with a SavedStateHandle entry named after it, using defaultValue when none is
 * stored.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate24<T>(
    private val handle: SavedStateHandle,
    private val defaultValue: T,
) : ReadWriteProperty<Any, T> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T =
        handle.get<T>(property.name) ?: defaultValue

    /**
     * With a nullable T, writing null makes later reads return defaultValue.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) =
        handle.set(property.name, value)
}
