package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Falls back to the default value when the handle holds nothing for the property. */
internal class SavedStatePropertyWithDefault33<R : Any, T: Any>(
    private val handle: SavedStateHandle,
    private val defaultValue: T,
) : ReadWriteProperty<R, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        // A missing key and a stored null both return the default, so readers never see null.
        return handle.get<T>(property.name) ?: defaultValue
    }

    override fun setValue(
        thisRef: R,
        property: KProperty<*>,
        value: T,
    ) {
        // Only non-null values can be written, so once set the key cannot be cleared through this
        // delegate.
        handle[property.name] = value
    }
}
