package com.renvinia.android.main

/**
 * Told how many pixels a list scrolled (positive is down).
 */
interface OnScrollListener {
    fun onListViewScroll(pixels: Int)
}
