/*
 * Turns a pinch on the thumbnail grid into a one-column change of the grid's span count. Each
 * gesture changes the span at most once: didScale is set when a step fires and cleared in
 * onScaleEnd. Spreading fingers removes a column, down to 1; pinching adds one, up to
 * maxThumbsForCurrentWidth, so a span of 4 becomes 3 or 5.
 */
package com.renvinia.android.fragment

import android.view.ScaleGestureDetector
import com.renvinia.CLZUtils
import com.renvinia.android.fragment.CollectibleListFragment.ThumbLayoutGrid
import kotlin.math.max
import kotlin.math.min

class CollectibleListFragmentThumbLayoutGridScaleListener(
    private val grid: ThumbLayoutGrid,
    private val collectibleFragment: CollectibleListFragment
) : ScaleGestureDetector.OnScaleGestureListener {
    var didScale = false

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        // A step needs a span above the threshold and more than 50 ms since the detector's last
        // accepted event; returning false lets the detector keep measuring from that earlier
        // event, so small movements accumulate.
        if (!didScale && detector.currentSpan > CLZUtils.convertPixelsToDp(32) && detector.timeDelta > 50) {
            val scaleFactor: Float = (if (detector.currentSpan > detector.previousSpan) -1 else 1).toFloat()
            val spanCount: Int
            if (scaleFactor < 0.0) {
                spanCount = max(grid.gridLayoutManager!!.spanCount - 1, 1)
            } else {
                spanCount = min(grid.gridLayoutManager!!.spanCount + 1, collectibleFragment.maxThumbsForCurrentWidth)
            }
            didScale = true
            // Rebinding starts at 1 to leave the header untouched.
            grid.recyclerViewAdapter.notifyItemRangeChanged(1, collectibleFragment.mCollectibles!!.size)
            grid.updateSpanCount(spanCount)
            return true
        }
        return false
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        didScale = false
    }
}
