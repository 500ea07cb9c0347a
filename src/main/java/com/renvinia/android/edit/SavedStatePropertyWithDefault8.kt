package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** Falls back to the default value when the handle holds nothing for the property. */
internal class SavedStatePropertyWithDefault8<R : Any, T: Any>(
    private val handle: SavedStateHandle,
    private val defaultValue: T?,
) : ReadWriteProperty<R, T?> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        // A stored null also yields the default, so setting null cannot make this property read as
        // null unless the default is null.
        return handle.get<T>(property.name) ?: defaultValue
    }

    override fun setValue(
        thisRef: R,
        property: KProperty<*>,
        value: T?,
    ) {
        handle[property.name] = value
    }
}
