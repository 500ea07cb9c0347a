/*
 * Typed, nullable property delegate that keeps its value in a SavedStateHandle under the
 * property's name. An absent key reads as null, with no default substituted.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateValueDelegate<R, T>(private val savedStateHandle: SavedStateHandle) :
    ReadWriteProperty<R, T?> {

    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        return savedStateHandle.get<T?>(property.name)
    }

    override fun setValue(thisRef: R, property: KProperty<*>, value: T?) {
        savedStateHandle.set(property.name, value)
    }
}
