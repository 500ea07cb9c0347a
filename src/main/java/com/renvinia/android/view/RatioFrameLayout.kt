/*
 * Makes a FrameLayout's height follow its measured width by a fixed ratio; each setter asks for a
 * new layout so the next onMeasure uses the new value.
 */
package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * FrameLayout whose height follows its width in the ratio ratioHeight : ratioWidth.
 */
class RatioFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var ratioWidth = 0
    private var ratioHeight = 0

    fun setRatioWidth(ratioWidth: Int) {
        this.ratioWidth = ratioWidth
        requestLayout()
    }

    fun setRatioHeight(ratioHeight: Int) {
        this.ratioHeight = ratioHeight
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            // Integer maths truncates: width 301 with ratio 4:3 gives 1204 / 3 = 401. Until both
            // parts are positive, the normal measure is used.
            val height = width * ratioHeight / ratioWidth
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
