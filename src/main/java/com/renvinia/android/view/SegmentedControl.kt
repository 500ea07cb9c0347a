/*
 * Shows a horizontal row of text segments, one of them highlighted, inside a stroked outline.
 * setOptionStrings rebuilds the segments, while every other setter only stores its value. Each
 * setter ends in updateSegments, which repaints the outline and all segments from the stored
 * state, so the setters can be called in any order. A tap calls the listener with the segment's
 * index but does not move the highlight; the caller must call setSelectedIndex for that.
 */
package com.renvinia.android.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of equally wide segments, one of which is selected. The selected segment is filled with
 * the selected colours, the others with the unselected ones, all inside one outline.
 */
class SegmentedControl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var optionStrings: List<String> = emptyList()
    /**
     * -1, or any index outside the segments, highlights none.
     */
    private var selectedIndex: Int = -1

    private var selectedBackgroundColor: Int = 0
    private var unselectedBackgroundColor: Int = 0
    private var selectedTextColor: Int = 0
    private var unselectedTextColor: Int = 0
    private var strokeColor: Int = 0
    private var strokeWidthPx: Int = 0

    private var onSegmentSelectedListener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOptionStrings(optionStrings: List<String>) {
        this.optionStrings = optionStrings
        removeAllViews()
        optionStrings.forEachIndexed { index, optionString ->
            val segment = TextView(context)
            segment.text = optionString
            segment.gravity = Gravity.CENTER
            val padding = dpToPx(8f)
            segment.setPadding(padding, padding, padding, padding)
            // Only a tap reports the index; selecting in code does not.
            segment.setOnClickListener { onSegmentSelectedListener?.invoke(index) }
            // Zero width with weight 1 gives every segment an equal share of the row.
            addView(segment, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        updateSegments()
    }

    fun setSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        updateSegments()
    }

    fun setTintColors(selectedBackgroundColor: Int, unselectedBackgroundColor: Int, selectedTextColor: Int, unselectedTextColor: Int, strokeColor: Int) {
        this.selectedBackgroundColor = selectedBackgroundColor
        this.unselectedBackgroundColor = unselectedBackgroundColor
        this.selectedTextColor = selectedTextColor
        this.unselectedTextColor = unselectedTextColor
        this.strokeColor = strokeColor
        updateSegments()
    }

    fun setStrokeWidthDp(strokeWidthDp: Float) {
        strokeWidthPx = dpToPx(strokeWidthDp)
        updateSegments()
    }

    fun setOnSegmentSelectedListener(listener: (Int) -> Unit) {
        onSegmentSelectedListener = listener
    }

    private fun updateSegments() {
        val outline = GradientDrawable()
        outline.setColor(unselectedBackgroundColor)
        outline.setStroke(strokeWidthPx, strokeColor)
        background = outline
        // Padding the row by the stroke width keeps the segments from drawing over the stroke.
        setPadding(strokeWidthPx, strokeWidthPx, strokeWidthPx, strokeWidthPx)

        for (index in 0 until childCount) {
            // Every child comes from setOptionStrings, so this cast holds as long as no other view
            // is added.
            val segment = getChildAt(index) as TextView
            val isSelected = index == selectedIndex
            segment.setBackgroundColor(if (isSelected) selectedBackgroundColor else unselectedBackgroundColor)
            segment.setTextColor(if (isSelected) selectedTextColor else unselectedTextColor)
        }
    }

    /**
     * The result is truncated: 8 dp at density 2.75 is 22 px, and a 1 dp stroke at density 1.5 is
     * 1 px.
     */
    private fun dpToPx(dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
}
