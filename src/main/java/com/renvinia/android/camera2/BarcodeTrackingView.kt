/*
 * Draws a fading highlight around a detected barcode: four filled L-shaped brackets just outside
 * the corners of a rectangle and a line across its middle. setTrackingRect stores the rectangle
 * and restarts an alpha animation from opaque to transparent. Each animation frame sets the shared
 * paint's colour and invalidates, and onDraw rebuilds the four reusable paths from the current
 * rectangle on every draw. Nothing is drawn until a rectangle is set; once the fade ends the
 * shapes are still drawn, but with zero alpha.
 */
package com.renvinia.android.camera2

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator

class BarcodeTrackingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Holds the caller's RectF instance as passed, so the caller's later changes to it show up on
     * the next draw.
     */
    private var trackingRect: RectF? = null
    private val cornerPaint = Paint()
    private val topLeftPath = Path()
    private val topRightPath = Path()
    private val bottomRightPath = Path()
    private val bottomLeftPath = Path()
    /**
     * Only one fade runs at a time; each new rectangle cancels the previous animator.
     */
    private var alphaAnimator: ValueAnimator? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val trackingRect = trackingRect ?: return

        val width = trackingRect.width()
        val height = trackingRect.height()

        // Both sizes scale with the rectangle's height only. Example: height 200 gives arms 30 px
        // long and 6 px thick, and a middle line stroke of 7.5 px.
        val horizontalLineLength = 0.15f * height
        val verticalLineLength = 0.03f * height

        // The paint keeps its default fill style, so the bracket paths are filled and this width
        // affects only the middle line drawn by drawLine.
        cornerPaint.strokeWidth = verticalLineLength * 1.25f

        topLeftPath.reset()
        // Each bracket is a closed six-point outline: its inner edges lie on the rectangle's sides
        // and it extends verticalLineLength outward, with each arm running horizontalLineLength
        // along a side.
        topLeftPath.moveTo(trackingRect.left, trackingRect.top + horizontalLineLength)
        topLeftPath.lineTo(trackingRect.left - verticalLineLength, trackingRect.top + horizontalLineLength)
        topLeftPath.lineTo(trackingRect.left - verticalLineLength, trackingRect.top - verticalLineLength)
        topLeftPath.lineTo(trackingRect.left + horizontalLineLength, trackingRect.top - verticalLineLength)
        topLeftPath.lineTo(trackingRect.left + horizontalLineLength, trackingRect.top)
        topLeftPath.lineTo(trackingRect.left, trackingRect.top)
        topLeftPath.close()
        canvas.drawPath(topLeftPath, cornerPaint)

        topRightPath.reset()
        topRightPath.moveTo(trackingRect.right, trackingRect.top)
        topRightPath.lineTo(trackingRect.right, trackingRect.top + horizontalLineLength)
        topRightPath.lineTo(trackingRect.right + verticalLineLength, trackingRect.top + horizontalLineLength)
        topRightPath.lineTo(trackingRect.right + verticalLineLength, trackingRect.top - verticalLineLength)
        topRightPath.lineTo(trackingRect.right - horizontalLineLength, trackingRect.top - verticalLineLength)
        topRightPath.lineTo(trackingRect.right - horizontalLineLength, trackingRect.top)
        topRightPath.close()
        canvas.drawPath(topRightPath, cornerPaint)

        bottomRightPath.reset()
        bottomRightPath.moveTo(trackingRect.right, trackingRect.bottom)
        bottomRightPath.lineTo(trackingRect.right, trackingRect.bottom - horizontalLineLength)
        bottomRightPath.lineTo(trackingRect.right + verticalLineLength, trackingRect.bottom - horizontalLineLength)
        bottomRightPath.lineTo(trackingRect.right + verticalLineLength, trackingRect.bottom + verticalLineLength)
        bottomRightPath.lineTo(trackingRect.right - horizontalLineLength, trackingRect.bottom + verticalLineLength)
        bottomRightPath.lineTo(trackingRect.right - horizontalLineLength, trackingRect.bottom)
        bottomRightPath.close()
        canvas.drawPath(bottomRightPath, cornerPaint)

        bottomLeftPath.reset()
        bottomLeftPath.moveTo(trackingRect.left, trackingRect.bottom)
        bottomLeftPath.lineTo(trackingRect.left + horizontalLineLength, trackingRect.bottom)
        bottomLeftPath.lineTo(trackingRect.left + horizontalLineLength, trackingRect.bottom + verticalLineLength)
        bottomLeftPath.lineTo(trackingRect.left - verticalLineLength, trackingRect.bottom + verticalLineLength)
        bottomLeftPath.lineTo(trackingRect.left - verticalLineLength, trackingRect.bottom - horizontalLineLength)
        bottomLeftPath.lineTo(trackingRect.left, trackingRect.bottom - horizontalLineLength)
        bottomLeftPath.close()
        canvas.drawPath(bottomLeftPath, cornerPaint)

        // Spans the full width at mid-height, using the same paint and therefore the same fading
        // colour.
        canvas.drawLine(trackingRect.left, trackingRect.top + height / 2f, trackingRect.right, trackingRect.top + height / 2f, cornerPaint)
    }

    /**
     * Cancelling the old animator before making a new one stops two update listeners from writing
     * the paint colour at the same time.
     */
    fun setTrackingRect(trackingRect: RectF) {
        this.trackingRect = trackingRect

        alphaAnimator?.cancel()

        alphaAnimator = ValueAnimator.ofFloat(1f, 0f)

        alphaAnimator?.interpolator = AccelerateInterpolator()
        // The colour components stay fixed while the alpha goes from 1 to 0; the accelerate
        // interpolator keeps the bracket nearly opaque early on and fades it fastest at the end.
        alphaAnimator?.addUpdateListener { valueAnimator ->
            val alpha = valueAnimator.animatedValue as Float

            cornerPaint.color = argb(alpha, 0.96862745f, 0.30588236f, 0.30588236f)

            invalidate()
        }

        // Duration comes from the platform's long animation time resource, so it follows the
        // system value.
        alphaAnimator?.duration = context.resources.getInteger(android.R.integer.config_longAnimTime).toLong()
        alphaAnimator?.start()
    }

    companion object {
        /**
         * Packs 0–1 float channels into an ARGB int, rounding each channel to the nearest of
         * 0–255. Example: alpha 0.5 gives (127.5 + 0.5).toInt() = 128 in the top byte; alpha 1
         * gives 255.
         */
        private fun argb(alpha: Float, red: Float, green: Float, blue: Float): Int {
            return (((alpha * 255.0f + 0.5f).toInt()) shl 24)
                .or(((red * 255.0f + 0.5f).toInt()) shl 16)
                .or(((green * 255.0f + 0.5f).toInt()) shl 8)
                .or((blue * 255.0f + 0.5f).toInt())
        }
    }
}
