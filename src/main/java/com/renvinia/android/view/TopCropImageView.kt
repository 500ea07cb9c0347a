package com.renvinia.android.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that fills its bounds with the image, cropping what sticks out at the bottom, so
 * a cover shows its top (title and author) in a cell that is shorter than it.
 */
class TopCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val image = drawable
        val viewWidth = (r - l - paddingLeft - paddingRight).toFloat()
        val viewHeight = (b - t - paddingTop - paddingBottom).toFloat()
        if (image != null && image.intrinsicWidth > 0 && image.intrinsicHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            val scale = maxOf(viewWidth / image.intrinsicWidth, viewHeight / image.intrinsicHeight)
            imageMatrix = Matrix().apply { setScale(scale, scale) }
        }
        return changed
    }
}
