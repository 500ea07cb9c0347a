package com.renvinia.android.edit

/**
 * Told each time the value of an edit field changes.
 */
fun interface OnValueChangedListener<T> {
	fun onValueChanged(field: T)
}
