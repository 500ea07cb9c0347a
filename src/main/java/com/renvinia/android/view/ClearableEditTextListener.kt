package com.renvinia.android.view

/** Told when the clear drawable of a ClearableEditText has emptied the field. */
interface ClearableEditTextListener {
    fun onEditTextCleared(editText: ClearableEditText)
}
