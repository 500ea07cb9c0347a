/*
 * Works out, from one scroll callback to the next, how far an AbsListView moved in pixels, using
 * the top of child views that were on screen both times.
 */
package com.renvinia.android.main

import android.view.View
import android.widget.AbsListView

/**
 * AbsListView.OnScrollListener that turns item scrolling into a pixel delta, by tracking the top
 * of the views it saw in the previous pass.
 */
abstract class PixelScrollDetector : AbsListView.OnScrollListener {
    /**
     * Maps each child view, by identity, to its top at the last pass.
     */
    private val trackedChildren = HashMap<View, Int>()

    abstract fun onScroll(view: AbsListView, pixels: Int)

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val childCount = view.childCount
        var delta = 0
        var found = false
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            val oldTop = trackedChildren[child]
            // Only the first child that was also seen last time sets the delta: a tracked top of
            // 120 that is now 100 gives 20.
            if (oldTop != null && !found) {
                delta = oldTop - child.top
                found = true
            }
        }
        // Rebuilt from the current children, so views that went off screen are dropped.
        trackedChildren.clear()
        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            trackedChildren[child] = child.top
        }
        // The first pass finds no tracked view, so it reports nothing.
        if (found && delta != 0) {
            onScroll(view, delta)
        }
    }
}
