/*
 * Draws a viewfinder frame from eight thin solid views, a horizontal and a vertical bar at each
 * corner, on top of this FrameLayout's content. The bars are added once in init and placed only by
 * gravity in their layout params. Their length is a quarter of the inner height, so it is
 * recomputed from onSizeChanged whenever the size changes. setColor paints all eight bars the same
 * and can be called at any time after construction.
 */
package com.renvinia.android.add

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.renvinia.CLZUtils

class ViewFinderFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val topLeftHorizontal = View(context)
    private val topLeftVertical = View(context)
    private val topRightHorizontal = View(context)
    private val topRightVertical = View(context)
    private val bottomLeftHorizontal = View(context)
    private val bottomLeftVertical = View(context)
    private val bottomRightHorizontal = View(context)
    private val bottomRightVertical = View(context)

    /**
     * Bars are added before layout() so that each one has a parent when its layout params are
     * assigned.
     */
    init {
        addView(topLeftHorizontal)
        addView(topLeftVertical)
        addView(topRightHorizontal)
        addView(topRightVertical)
        addView(bottomLeftHorizontal)
        addView(bottomLeftVertical)
        addView(bottomRightHorizontal)
        addView(bottomRightVertical)

        // At construction height is still 0, so every bar has zero length until the first
        // onSizeChanged runs layout() again.
        layout()


        // Default colour is opaque white; callers can replace it through setColor.
        setColor(Color.parseColor("#FFFFFF"))
    }

    /**
     * Each corner gets one bar of length × sideWidth and one of sideWidth × length with the same
     * gravity, forming an L. Because FrameLayout places children inside its padding, the corners
     * sit at the padded edges. Example: height 400 px with 20 px top and bottom padding gives
     * length 0.25 × 360 = 90 px, with bars 8 dp thick.
     */
    private fun layout() {
        val sideWidth = CLZUtils.convertDpToPixel(8)
        // Only the height sets the length, so on a wide frame the horizontal arms cover a smaller
        // share of the width than the vertical arms cover of the height.
        val length = (0.25 * (height - (paddingTop + paddingBottom))).toInt()

        run {
            val params = LayoutParams(length, sideWidth)
            params.gravity = Gravity.TOP or Gravity.LEFT
            topLeftHorizontal.layoutParams = params
        }

        run {
            val params = LayoutParams(sideWidth, length)
            params.gravity = Gravity.TOP or Gravity.LEFT
            topLeftVertical.layoutParams = params
        }

        run {
            val params = LayoutParams(length, sideWidth)
            params.gravity = Gravity.TOP or Gravity.RIGHT
            topRightHorizontal.layoutParams = params
        }

        run {
            val params = LayoutParams(sideWidth, length)
            params.gravity = Gravity.TOP or Gravity.RIGHT
            topRightVertical.layoutParams = params
        }

        run {
            val params = LayoutParams(length, sideWidth)
            params.gravity = Gravity.BOTTOM or Gravity.LEFT
            bottomLeftHorizontal.layoutParams = params
        }

        run {
            val params = LayoutParams(sideWidth, length)
            params.gravity = Gravity.BOTTOM or Gravity.LEFT
            bottomLeftVertical.layoutParams = params
        }

        run {
            val params = LayoutParams(length, sideWidth)
            params.gravity = Gravity.BOTTOM or Gravity.RIGHT
            bottomRightHorizontal.layoutParams = params
        }

        run {
            val params = LayoutParams(sideWidth, length)
            params.gravity = Gravity.BOTTOM or Gravity.RIGHT
            bottomRightVertical.layoutParams = params
        }
    }

    /**
     * layout() reads height directly, which already holds the new h when this runs.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Re-layout the corners after the current layout pass.
        post { layout() }
    }

    /**
     * Changes only the background colour; size and position stay as layout() set them.
     */
    fun setColor(color: Int) {
        topLeftHorizontal.setBackgroundColor(color)
        topLeftVertical.setBackgroundColor(color)
        topRightHorizontal.setBackgroundColor(color)
        topRightVertical.setBackgroundColor(color)
        bottomLeftHorizontal.setBackgroundColor(color)
        bottomLeftVertical.setBackgroundColor(color)
        bottomRightHorizontal.setBackgroundColor(color)
        bottomRightVertical.setBackgroundColor(color)
    }
}
