package com.renvinia.android.view

/** How DraggableSplitView places its two panes: VERTICAL side by side, HORIZONTAL one above the other. */
enum class DraggableSplitViewOrientation {
    HORIZONTAL,
    VERTICAL
}
