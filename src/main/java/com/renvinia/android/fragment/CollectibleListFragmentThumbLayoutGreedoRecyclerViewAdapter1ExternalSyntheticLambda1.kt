/*
 * Long-click listener fixed to one item index and holder. It passes each long click on to the
 * onItemLongClick handler of either the greedo adapter or the basic grid adapter.
 */
package com.renvinia.android.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CollectibleListFragmentThumbLayoutGreedoRecyclerViewAdapter1ExternalSyntheticLambda1(
    private val fragment: CollectibleListFragment,
    private val index: Int,
    private val holder: RecyclerView.ViewHolder,
    private val classId: Int
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        // classId selects which adapter's handler this listener forwards to
        val z = when (classId) {
            0 -> {
                CollectibleListFragmentThumbLayoutGreedoRecyclerViewAdapter1.onItemLongClick(
                    fragment,
                    index,
                    holder,
                    view
                )
            }

            else -> {
                CollectibleListFragmentBasicThumbLayoutGridRecyclerViewAdapter1.onItemLongClick(
                    fragment,
                    index,
                    holder,
                    view
                )
            }
        }
        // The chosen handler's result is returned unchanged. On Android, true marks the long click
        // as consumed, so no ordinary click is delivered for it.
        return z
    }
}
