package com.renvinia.android.fragment

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid layout manager that lays out half a screen height of extra items on both ends.
 */
class CollectibleListFragmentCardViewLayoutCardLayoutManager(context: Context) :
    GridLayoutManager(context, 1) {

    override fun calculateExtraLayoutSpace(
        state: RecyclerView.State,
        extraLayoutSpace: IntArray,
    ) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace)
        // This overrides the base values: a view 1200 px tall lays out 600 px extra before the
        // start and after the end.
        extraLayoutSpace[0] = height / 2
        extraLayoutSpace[1] = height / 2
    }
}
