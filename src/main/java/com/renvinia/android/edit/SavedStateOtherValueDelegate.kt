/*
 * Untyped property delegate backed by a SavedStateHandle and keyed by the property's name. Reads
 * give null when nothing is stored, and writes pass the value straight to the handle.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateOtherValueDelegate<R>(private val savedStateHandle: SavedStateHandle) :
    ReadWriteProperty<R, Any?> {

    override fun getValue(thisRef: R, property: KProperty<*>): Any? {
        return savedStateHandle.get<Any?>(property.name)
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: Any?) {
        savedStateHandle.set(property.name, value)
    }
}
