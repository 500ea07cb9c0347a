/*
 * Keeps boolean flags for the preferences screen in a SavedStateHandle, so they outlive
 * configuration changes and process recreation. Each var delegates to an object that reads and
 * writes the handle entry named after the property.
 */
package com.renvinia.android.preferences

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// Stores the property in the SavedStateHandle under the property's name, falling back to defaultValue when unset
private inline fun <T> SavedStateHandle.delegate(defaultValue: T): ReadWriteProperty<Any, T>
{
  return object : ReadWriteProperty<Any, T>
  {
    override fun getValue(thisRef: Any, property: KProperty<*>): T
    {
      // The elvis also turns a stored null into defaultValue, so every flag reads false until it
      // is first assigned.
      return this@delegate.get<T>(property.name) ?: defaultValue
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T)
    {
      this@delegate[property.name] = value
    }
  }
}

class CLZPreferenceViewModel(val savedStateHandle: SavedStateHandle) : ViewModel()
{
  var isThemeChanged by savedStateHandle.delegate(false)
  var isTemplateChanged by savedStateHandle.delegate(false)
  var didDirectImport by savedStateHandle.delegate(false)
  var reloadMainListAfterClose by savedStateHandle.delegate(false)
  var inTabletMode by savedStateHandle.delegate(false)

  var didChangeLayout by savedStateHandle.delegate(false)
  var didChangeCurrency by savedStateHandle.delegate(false)
}
