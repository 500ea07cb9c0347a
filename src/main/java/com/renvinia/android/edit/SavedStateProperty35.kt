package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateProperty35<R : Any, T: Any>(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<R, T?> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        // Stores and reads a delegated property in a SavedStateHandle under its property name,
        // with T non-null but the property exposed as nullable.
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
