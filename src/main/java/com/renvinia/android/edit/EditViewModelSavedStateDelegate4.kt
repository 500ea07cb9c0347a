/*
 * Stores a property in a SavedStateHandle under the property's own name, so its value survives
 * activity and process recreation.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private class EditViewModelSavedStateDelegate4(private val handle: SavedStateHandle, private val defaultValue: Any?) : ReadWriteProperty<Any, Any?> {
    /**
     * A missing key and a stored null both give defaultValue.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Any? = handle.get<Any?>(property.name) ?: defaultValue
    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) = handle.set(property.name, value)
}
