package com.renvinia.android.edit

import android.graphics.Rect
import android.view.View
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

/** Sets the left and right margins to horizontalDp and the top and bottom ones to verticalDp. */
fun ViewGroup.MarginLayoutParams.setMarginsDp(horizontalDp: Int, verticalDp: Int) {
    setMarginsDp(this, horizontalDp, verticalDp, horizontalDp, verticalDp)
}

/** Sets the four margins from values in dp. */
@JvmName("setMarginsDpOf")
fun ViewGroup.MarginLayoutParams.setMarginsDp(leftDp: Int, topDp: Int, rightDp: Int, bottomDp: Int) {
    setMarginsDp(this, leftDp, topDp, rightDp, bottomDp)
}

/** Full width, wrapped height, 4 dp margins. */
fun getStandardMarginParams(): android.widget.LinearLayout.LayoutParams =
    android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMarginsDp(4, 4) }

/** True when the text is neither null nor blank. */
fun isNotNullOrBlank(value: String?): Boolean = !value.isNullOrBlank()

/** Detaches the view from its parent ViewGroup, if it has one. */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
