package com.renvinia.android.util

import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** The padding a view had before any window insets were applied to it. */
data class InitialPadding(val left: Int, val top: Int, val right: Int, val bottom: Int)

/**
 * Calls f with the window insets each time they are applied, together with the view's initial
 * padding, so f can add the insets to that padding without stacking them up on every pass.
 */
fun View.doOnApplyWindowInsetsPadding(f: (View, WindowInsetsCompat, InitialPadding) -> Unit) {
    val initialPadding = InitialPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        f(v, insets, initialPadding)
        insets
    }
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                ViewCompat.requestApplyInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) {}
        })
    }
}

/** Sets the padding to the initial padding plus the system bar insets on every side. */
fun View.applyInitialPadding(insets: WindowInsetsCompat, initialPadding: InitialPadding) {
    val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
    setPadding(initialPadding.left + bars.left, initialPadding.top + bars.top, initialPadding.right + bars.right, initialPadding.bottom + bars.bottom)
}

/** The drawable the theme sets for attr, or null when the theme does not set it. */
fun View.getBackgroundFromAttrRes(@AttrRes attr: Int): Drawable? {
    val resourceId = ThemeUtil.getResourceIdFromAttr(context, attr)
    return if (resourceId != 0) ContextCompat.getDrawable(context, resourceId) else null
}
