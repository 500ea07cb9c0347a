/*
 * Tells a GridLayoutManager how many columns each position takes: the header reads the manager's
 * current span count on each call, so it stays full width after updateSpanCount, and every
 * collectible cell takes one column.
 */
package com.renvinia.android.fragment

import androidx.recyclerview.widget.GridLayoutManager
import com.renvinia.android.fragment.CollectibleListFragment.ThumbLayoutGrid

class CollectibleListFragmentThumbLayoutGridSpanSizeLookup(
    private val grid: ThumbLayoutGrid
) : GridLayoutManager.SpanSizeLookup() {

    // The slider header at position 0 spans the full row.
    override fun getSpanSize(position: Int): Int {
        if(position == 0) {
            return grid.gridLayoutManager!!.spanCount
        }
        else {
            return 1
        }
    }

}
