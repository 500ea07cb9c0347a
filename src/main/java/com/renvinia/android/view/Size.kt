package com.renvinia.android.view

/**
 * A width and height, in whatever unit the caller uses (dp for minimum pane sizes).
 */
data class Size(val width: Int, val height: Int)
