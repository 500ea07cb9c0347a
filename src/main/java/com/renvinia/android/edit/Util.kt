package com.renvinia.android.edit

import android.graphics.Rect
import android.view.ViewGroup
import com.renvinia.CLZUtils

/** Sets the margins of layoutParams from values in dp. */
fun setMarginsDp(layoutParams: ViewGroup.MarginLayoutParams, left: Int, top: Int, right: Int, bottom: Int) {
    layoutParams.setMargins(
        CLZUtils.convertDpToPixel(left),
        CLZUtils.convertDpToPixel(top),
        CLZUtils.convertDpToPixel(right),
        CLZUtils.convertDpToPixel(bottom)
    )
}

fun setMarginsDp(layoutParams: ViewGroup.MarginLayoutParams, marginsDp: Rect) {
    setMarginsDp(layoutParams, marginsDp.left, marginsDp.top, marginsDp.right, marginsDp.bottom)
}
