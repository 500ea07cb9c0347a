/*
 * Scroll listener whose onScrolled only passes each scroll event on to the base
 * RecyclerView.OnScrollListener.
 */
package com.renvinia.android.fragment

import androidx.recyclerview.widget.RecyclerView

class CollectibleListFragmentThumbLayoutGreedoOnScrollListener :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }
}
