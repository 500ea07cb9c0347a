package com.renvinia.android.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list that lays out one extra list height of items above and below, so rows just off
 * screen are ready before they scroll in.
 */
class ExtraSpaceVerticalLinearLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {
    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        extraLayoutSpace[0] = height
        extraLayoutSpace[1] = height
    }
}
