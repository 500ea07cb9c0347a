/*
 * Backs a delegated property with the SavedStateHandle entry named after that property, so
 * properties with equal names share one value.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SavedStateDelegate6 constructor(private val handle: SavedStateHandle) : ReadWriteProperty<Any, Any?> {
    /**
     * The owning object is unused, and an unset key reads as null.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Any? = handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Any?) {
        handle.set(property.name, value)
    }
}
