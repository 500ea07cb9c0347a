package com.renvinia.android.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that fits the whole image inside its bounds and sits it on the bottom edge,
 * centred across, so covers of different heights in a row line up at their feet.
 */
open class BottomAlignImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val image = drawable
        val viewWidth = (r - l - paddingLeft - paddingRight).toFloat()
        val viewHeight = (b - t - paddingTop - paddingBottom).toFloat()
        if (image != null && image.intrinsicWidth > 0 && image.intrinsicHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            val scale = minOf(viewWidth / image.intrinsicWidth, viewHeight / image.intrinsicHeight)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            matrix.postTranslate((viewWidth - image.intrinsicWidth * scale) / 2, viewHeight - image.intrinsicHeight * scale)
            imageMatrix = matrix
        }
        return changed
    }
}
