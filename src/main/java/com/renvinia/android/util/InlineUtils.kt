package com.renvinia.android.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Hides the soft keyboard shown for this view and takes the focus away from it.
 */
fun View.dismissKeyboardAndReleaseFocus() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

/**
 * Calls onClicked when a touch ends on the drawable at the right (end) of the field. Other touches
 * are handled as usual.
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText.onRightDrawableClicked(onClicked: (view: EditText) -> Unit) {
    setOnTouchListener { v, event ->
        val rightDrawable = compoundDrawables[2]
        if (event.action == MotionEvent.ACTION_UP && rightDrawable != null &&
                event.x >= v.width - v.paddingRight - rightDrawable.bounds.width()) {
            onClicked(this)
            true
        } else {
            false
        }
    }
}
