package com.renvinia.android.util

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical grid that lays out one extra list height of items above and below, so cells just off
 * screen are ready before they scroll in.
 */
class ExtraSpaceVerticalGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount, VERTICAL, false) {
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        extraLayoutSpace[0] = height
        extraLayoutSpace[1] = height
    }
}
