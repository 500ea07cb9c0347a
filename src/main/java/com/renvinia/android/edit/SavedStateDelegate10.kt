/*
 * Keeps a nullable Boolean property in a SavedStateHandle under the property's name, with reads
 * and writes going straight to it.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate10(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, Boolean?> {

    /**
     * Gives null, not false, while nothing is stored.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) =
        handle.set(property.name, value)
}
