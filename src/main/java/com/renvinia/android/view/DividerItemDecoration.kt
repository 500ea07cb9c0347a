/*
 * getItemOffsets reserves a gap after each item, and onDraw paints a rectangle in that gap. Both
 * use the same test (position >= itemCount - 1), so lines are drawn only where space was reserved.
 */
package com.renvinia.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils

/**
 * Draws a line of dividerSizeDp between the items of a list laid out in orientation
 * (RecyclerView.VERTICAL or RecyclerView.HORIZONTAL), in the theme's divider colour. No line
 * follows the last item.
 */
class DividerItemDecoration(context: Context?, private val orientation: Int, dividerSizeDp: Int) : RecyclerView.ItemDecoration() {

    private val dividerSize = CLZUtils.convertDpToPixel(dividerSizeDp)
    private val paint = Paint()

    init {
        val attributes = context?.obtainStyledAttributes(intArrayOf(android.R.attr.colorControlHighlight))
        // 0x1F000000 is used when the context is null or the theme gives no colour for the
        // attribute.
        paint.color = attributes?.getColor(0, 0x1F000000) ?: 0x1F000000
        attributes?.recycle()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = parent.adapter?.itemCount ?: 0
        // With 5 items, positions 0 to 3 get a gap and position 4 does not. With an empty adapter,
        // itemCount - 1 is -1, so no view gets a gap. Views without an adapter position get none
        // either.
        if (position == RecyclerView.NO_POSITION || position >= itemCount - 1) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize)
        } else {
            outRect.set(0, 0, dividerSize, 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= itemCount - 1) continue
            if (orientation == RecyclerView.VERTICAL) {
                // Adding translationY keeps the line attached to its item while the item is being
                // moved by an animation.
                val top = child.bottom + child.translationY
                canvas.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + dividerSize, paint)
            } else {
                val left = child.right + child.translationX
                canvas.drawRect(left, parent.paddingTop.toFloat(), left + dividerSize, (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
