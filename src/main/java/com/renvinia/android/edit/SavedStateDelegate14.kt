/*
 * Backs a nullable property with a SavedStateHandle entry whose key is the bare property name.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate14<T : Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, T?> {

    override fun getValue(thisRef: Any, property: KProperty<*>): T? =
        handle.get(property.name)

    /**
     * Same-named properties sharing this handle overwrite one another's entry.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) =
        handle.set(property.name, value)
}
