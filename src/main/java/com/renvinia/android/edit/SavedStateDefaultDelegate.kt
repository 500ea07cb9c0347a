/*
 * Property delegate that stores its value in a SavedStateHandle under the property's name. It
 * returns defaultValue when the key is absent or holds null.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateDefaultDelegate<in R, T>(
    private val savedStateHandle: SavedStateHandle,
    private val defaultValue: T
) : ReadWriteProperty<R, T> {

    override fun getValue(thisRef: R, property: KProperty<*>): T {
        val value = savedStateHandle.get<T?>(property.name) ?: defaultValue
        return value
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        savedStateHandle.set(property.name, value)
    }
}
