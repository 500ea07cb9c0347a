/*
 * Persists a delegated property in the SavedStateHandle by name and falls back to defaultValue
 * when a read finds nothing; the default stays unstored.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateDelegateWithDefault7 constructor(private val handle: SavedStateHandle, private val defaultValue: Any?) :
    ReadWriteProperty<Any, Any?> {
    override fun getValue(thisRef: Any, property: KProperty<*>): Any? {
        val value = handle.get<Any>(property.name)
        // A stored null reads as the default: with default 1, writing null and reading returns 1.
        return value ?: defaultValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
        handle.set(property.name, value)
    }
}
