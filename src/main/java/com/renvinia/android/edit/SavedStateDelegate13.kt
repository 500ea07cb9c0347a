/*
 * Stores a nullable Boolean property in a SavedStateHandle, keyed only by the property's name.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate13(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, Boolean?> {

    /**
     * A key never written reads as null, not false.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) =
        handle.set(property.name, value)
}
