package com.renvinia.android.main

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid layout manager for the cover wall; the span count is the number of thumbs per row.
 */
class ThumbGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, if (spanCount > 0) spanCount else 1) {
    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
