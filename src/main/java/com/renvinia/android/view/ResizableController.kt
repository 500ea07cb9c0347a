package com.renvinia.android.view

import android.view.View

/**
 * A pane that a split view can resize: it names the view to resize and its minimum size in dp.
 */
interface ResizableController {
    fun getMinimumSizeDp(): Size?

    fun getResizableView(): View?
}
