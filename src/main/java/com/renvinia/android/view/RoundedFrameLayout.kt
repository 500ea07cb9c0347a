/*
 * Clips a FrameLayout's children to a rounded rectangle the size of the view. Every constructor
 * installs an outline provider that reads cornerRadiusPx each time the outline is asked for.
 * Setting the radius invalidates the outline so the new corners take effect.
 */
package com.renvinia.android.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * A FrameLayout whose content is clipped to rounded corners.
 */
open class RoundedFrameLayout : FrameLayout {

    /**
     * Starts at 4 dp, turned into pixels with the display metrics at construction.
     */
    var cornerRadiusPx: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CORNER_RADIUS_DP, resources.displayMetrics)
        set(value) {
            field = value
            invalidateOutline()
        }

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUp()
    }

    private fun setUp() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
            }
        }
        clipToOutline = true
    }

    companion object {
        private const val DEFAULT_CORNER_RADIUS_DP = 4f
    }
}
