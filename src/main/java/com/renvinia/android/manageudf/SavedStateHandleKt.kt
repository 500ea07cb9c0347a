package com.renvinia.android.manageudf

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the SavedStateHandle under its own name, so it survives process death. The
 * value must be a type the handle can save (Serializable or Parcelable). Before the first
 * assignment it reads as defaultValue.
 */
fun <T> SavedStateHandle.registerSerializable(defaultValue: T): ReadWriteProperty<Any, T> =
    object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            @Suppress("UNCHECKED_CAST")
            return if (contains(property.name)) get<Any?>(property.name) as T else defaultValue
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            set(property.name, value)
        }
    }
