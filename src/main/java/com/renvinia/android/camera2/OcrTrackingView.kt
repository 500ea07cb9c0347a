/*
 * Draws a rounded outline around a recognised text region and fades it out. setOcrTrackingRect
 * enlarges the given rectangle, sizes the stroke from it and restarts a fade animation whose
 * frames set the paint colour and invalidate. onDraw only strokes the stored rectangle.
 */
package com.renvinia.android.camera2

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator

import com.renvinia.CLZUtils

import java.util.Timer

class OcrTrackingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var trackingRect: RectF? = null

    private val strokePaint = Paint().apply {
        style = Paint.Style.STROKE
    }

    private var fadeTimer : Timer? = null

    private var alphaAnimator: ValueAnimator? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val trackingRect = trackingRect ?: return

        canvas.drawRoundRect(trackingRect, ROUNDED_CORNER, ROUNDED_CORNER, strokePaint)
    }

    fun setOcrTrackingRect(trackingRect: RectF) {
        // Negative insets grow the caller's own RectF. Example: height 50 widens each side by 20
        // and each of top and bottom by 10, giving height 70.
        trackingRect.inset(-trackingRect.height()*0.4f, -trackingRect.height()*0.2f)
        this.trackingRect = trackingRect

        fadeTimer?.cancel()

        alphaAnimator?.cancel()

        // Taken from the enlarged height, so the 70-high example gets a 7 px stroke.
        strokePaint.strokeWidth = trackingRect.height() * 0.1f

        alphaAnimator = ValueAnimator.ofFloat(1f, 0f)

        alphaAnimator?.interpolator = AccelerateInterpolator()
        alphaAnimator?.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.animatedValue as Float

            // Only alpha changes from frame to frame; the colour components are fixed.
            strokePaint.color = argb(alpha, 0f, 0.9137255f, 0f)

            invalidate()
        }

        alphaAnimator?.duration = context.resources.getInteger(android.R.integer.config_longAnimTime).toLong()

        alphaAnimator?.start()
    }

    companion object {
        private fun argb(alpha: Float, red: Float, green: Float, blue: Float): Int {
            return (((alpha * 255.0f + 0.5f).toInt()) shl 24)
                .or(((red * 255.0f + 0.5f).toInt()) shl 16)
                .or(((green * 255.0f + 0.5f).toInt()) shl 8)
                .or((blue * 255.0f + 0.5f).toInt())
        }

        /**
         * Computed once, when the companion object is first used.
         */
        private val ROUNDED_CORNER = CLZUtils.convertDpToPixel(4f)
    }
}
