/*
 * Gives each header position the grid's full span count so the header fills a whole row, while
 * each collectible cell takes one span.
 */
package com.renvinia.android.fragment

import androidx.recyclerview.widget.GridLayoutManager

class CollectibleListFragmentCardViewLayoutSpanSizeLookup(
    private val layout: CollectibleListFragment.CardViewLayout,
) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return if (position < layout.headerCells.size) layout.cardLayoutManager.spanCount else 1
    }
}
