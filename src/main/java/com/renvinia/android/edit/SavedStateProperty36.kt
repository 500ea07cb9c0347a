/*
 * Maps a delegated property onto a SavedStateHandle entry named after the property, and reads
 * return null when nothing is stored.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateProperty36<R : Any, T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<R, T?> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        return handle.get<T>(property.name)
    }

    override fun setValue(
        thisRef: R,
        property: KProperty<*>,
        value: T?,
    ) {
        // The key ignores thisRef, so same-named properties that share this handle overwrite each
        // other.
        handle[property.name] = value
    }
}
