package com.renvinia.android.edit

/**
 * An edit field that can tidy up its entered value (trim, carry, clamp) before it is read.
 */
interface Validatable {
	fun validateValue()
}
