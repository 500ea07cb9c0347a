package com.renvinia.android.view

/** Told by DraggableSplitView when the user starts, moves and ends a drag of the split. */
interface DraggableSplitViewListener {
    fun onDraggableSplitViewDidStartDragging(view: DraggableSplitView)
    fun onDraggableSplitViewDidDrag(view: DraggableSplitView)
    fun onDraggableSplitViewDidEndDragging(view: DraggableSplitView)
}
