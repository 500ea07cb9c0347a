package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Falls back to the default value when the handle holds nothing for the property. */
internal class SavedStatePropertyWithDefault34<R : Any, T: Any>(
    private val handle: SavedStateHandle,
    private val defaultValue: T,
) : ReadWriteProperty<R, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        return handle.get<T>(property.name) ?: defaultValue
    }

    override fun setValue(
        thisRef: R,
        property: KProperty<*>,
        value: T,
    ) {
        handle[property.name] = value
    }
}
