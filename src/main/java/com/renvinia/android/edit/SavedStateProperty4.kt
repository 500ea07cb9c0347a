/*
 * Keeps a delegated property's value in a SavedStateHandle under the property's name, where T may
 * itself be nullable and absence reads as null.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateProperty4<R : Any, T>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<R, T?> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        // thisRef plays no part in the lookup, only the property name does.
        return handle[property.name]
    }

    override fun setValue(
        thisRef: R,
        property: KProperty<*>,
        value: T?,
    ) {
        handle[property.name] = value
    }
}
