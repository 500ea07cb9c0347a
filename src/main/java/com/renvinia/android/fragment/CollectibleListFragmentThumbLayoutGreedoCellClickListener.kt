/*
 * Handles clicks on one cell of the thumbnail grid, fixed to an index, a result and a holder. In
 * selection mode it toggles that index in the fragment's selection bit set and reports a selection
 * pick. Otherwise it reports a normal pick and makes the result the highlighted one. In both cases
 * the holder then refreshes its selection and highlight backgrounds.
 */
package com.renvinia.android.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.database.PartialResult
import java.util.BitSet

class CollectibleListFragmentThumbLayoutGreedoCellClickListener(
    private val fragment: CollectibleListFragment,
    private val index: Int,
    private val result: PartialResult,
    private val holder: RecyclerView.ViewHolder,
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.mInSelectionMode) {
            // The bit set is created on the first selection click, sized to the collectible count,
            // or 0 if the list is null.
            if (fragment.selectionBitSet == null) {
                val s = fragment.mCollectibles
                fragment.selectionBitSet = BitSet(s?.size ?: 0)
            }
            fragment.selectionBitSet?.flip(index)
            fragment.mCollectibles?.let {
                fragment.onCollectiblePickedListener?.onSelectionPick(
                    fragment, it, index
                )
            }
        } else {
            fragment.mCollectibles?.let {
                fragment.onCollectiblePickedListener?.onPick(
                    fragment, it, index
                )
            }
            fragment.setHighlightedResult(result)
        }
        (holder as CollectibleListFragment.ThumbViewHolderGreedo).updateBackgroundForSelection()
        holder.updateBackgroundForHighlight()
    }
}
