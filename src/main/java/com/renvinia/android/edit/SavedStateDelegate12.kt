/*
 * Keeps a nullable Boolean in a SavedStateHandle under the property's name, so the value lives in
 * the handle.
 */
package com.renvinia.android.edit

import androidx.lifecycle.SavedStateHandle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class SavedStateDelegate12(
    private val handle: SavedStateHandle,
) : ReadWriteProperty<Any, Boolean?> {

    /**
     * Unset reads as null rather than false.
     */
    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean? =
        handle.get(property.name)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean?) =
        handle.set(property.name, value)
}
