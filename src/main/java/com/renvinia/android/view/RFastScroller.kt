/*
 * Draws a scroll track and handle over the RecyclerView's right edge and scrolls the list while
 * the user drags near that edge. onDrawOver places the handle from the current scroll offset. A
 * touch goes through onInterceptTouchEvent and onTouchEvent into scrollTo, which turns the
 * finger's y into an adapter position. The dragging flag links the two touch callbacks, and init
 * attaches the scroller at once.
 */
package com.renvinia.android.view

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils

/**
 * Fast scroller for a RecyclerView: draws a track and a draggable handle along the right edge and
 * scrolls the list when the handle is dragged. It attaches itself on creation.
 */
class RFastScroller(private val recyclerView: RecyclerView, barColor: Int, handleColor: Int) : RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {
    private val barPaint = Paint().apply { color = barColor; alpha = 80 }
    private val handlePaint = Paint().apply { color = handleColor }
    /**
     * These are used straight as canvas and touch coordinates. touchWidth is wider than the drawn
     * strip so the handle is easier to hit.
     */
    private val width = CLZUtils.convertDpToPixel(6)
    private val touchWidth = CLZUtils.convertDpToPixel(24)
    private val handleHeight = CLZUtils.convertDpToPixel(48)
    private var dragging = false
    private var attached = false

    init {
        attachToRecyclerView()
    }

    fun attachToRecyclerView() {
        if (attached) return
        recyclerView.addItemDecoration(this)
        recyclerView.addOnItemTouchListener(this)
        attached = true
    }

    fun removeFromRecyclerView() {
        if (!attached) return
        recyclerView.removeItemDecoration(this)
        recyclerView.removeOnItemTouchListener(this)
        attached = false
    }

    private fun canScroll(): Boolean {
        return recyclerView.computeVerticalScrollRange() > recyclerView.height
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!canScroll()) return
        val right = parent.width.toFloat()
        val left = right - width
        val top = parent.paddingTop.toFloat()
        val bottom = (parent.height - parent.paddingBottom).toFloat()
        c.drawRect(left, top, right, bottom, barPaint)
        // Example: a track from 0 to 1000 with handleHeight 48 and the offset at half the range
        // gives fraction 0.5 and handleTop 476, so the handle stays inside the track. A zero range
        // leaves the handle at the top.
        val range = parent.computeVerticalScrollRange() - parent.computeVerticalScrollExtent()
        val fraction = if (range > 0) parent.computeVerticalScrollOffset().toFloat() / range else 0f
        val handleTop = top + (bottom - top - handleHeight) * fraction
        c.drawRect(left, handleTop, right, handleTop + handleHeight, handlePaint)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && canScroll() && e.x >= rv.width - touchWidth) {
            dragging = true
            scrollTo(e.y)
            return true
        }
        // Returning dragging keeps sending the rest of a started drag to onTouchEvent until up or
        // cancel clears the flag.
        return dragging
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> scrollTo(e.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    private fun scrollTo(y: Float) {
        val adapter = recyclerView.adapter ?: return
        val count = adapter.itemCount
        if (count == 0) return
        val top = recyclerView.paddingTop
        val height = recyclerView.height - recyclerView.paddingTop - recyclerView.paddingBottom
        var fraction = (y - top) / height
        if (fraction < 0f) fraction = 0f
        if (fraction > 1f) fraction = 1f
        // Example: 101 items, no top padding, height 1000 and y 250 give fraction 0.25 and
        // position 25. A finger outside the track clamps to the first or last item.
        val position = ((count - 1) * fraction).toInt()
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            layoutManager.scrollToPositionWithOffset(position, 0)
        } else {
            recyclerView.scrollToPosition(position)
        }
        recyclerView.invalidate()
    }
}
