/*
 * Feeds a RecyclerView with a run of header cells followed by one card for each collectible the
 * fragment holds. Header positions take their view type straight from layout.headerCells, and
 * every later position uses type 1. onCreateViewHolder turns these types into header, totals or
 * card holders built by the layout. Each card that gets bound is added to layout.boundViewHolders
 * and removed again in onViewRecycled, so that set tracks the cards currently bound.
 */
package com.renvinia.android.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.CLZApplication
import java.util.Objects

class CollectibleListFragmentCardViewLayoutAdapter(
    private val layout: CollectibleListFragment.CardViewLayout,
    private val fragment: CollectibleListFragment,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null collectible list counts as empty, so the adapter still shows the header cells on
     * their own.
     */
    override fun getItemCount(): Int {
        val collectibleCount = fragment.mCollectibles?.size ?: 0
        return layout.headerCells.size + collectibleCount
    }

    /**
     * The value stored in headerCells is itself the view type: in onCreateViewHolder, 0 selects
     * the header view and 2 the totals view.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < layout.headerCells.size) {
            layout.headerCells[position]
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (layout.headerCells.isNotEmpty()) {
            if (position < layout.headerCells.size) {
                (holder as? CollectibleListFragment.CardViewLayout.HeaderViewHolder)?.let(layout::configureHeaderViewHolder)
                (holder as? CollectibleListFragment.CardViewLayout.TotalsViewHolder)?.let(layout::bindTotalsViewHolder)
                return
            }

            // Headers fill the first positions, so with two header cells, position 5 binds
            // collectible index 3.
            val collectibleIndex = position - layout.headerCells.size
            val cardViewHolder = holder as? CollectibleListFragment.CardViewLayout.CardViewHolder ?: return
            val collectible = fragment.mCollectibles?.get(collectibleIndex) ?: return

            // collectibleListFragmentOptions must be set before binding, because the non-null
            // assertion throws otherwise.
            cardViewHolder.bind(collectible, collectibleIndex, fragment.collectibleListFragmentOptions!!)
            val hasCover = !collectible.fullCoverPath.isNullOrEmpty()
            // A collectible with a null or empty cover path is reported to the no-cover listener,
            // if one is registered.
            if (!hasCover) {
                fragment.partialResultLoadNoCoverListener?.partialResultHasNoCover(collectible)
            }
            layout.boundViewHolders.add(cardViewHolder)
            return
        }

        // Without header cells, the adapter position is the collectible index unchanged.
        val cardViewHolder = holder as? CollectibleListFragment.CardViewLayout.CardViewHolder ?: return
        val collectible = fragment.mCollectibles?.get(position) ?: return

        cardViewHolder.bind(collectible, position, fragment.collectibleListFragmentOptions!!)
        val hasCover = !collectible.fullCoverPath.isNullOrEmpty()
        if (!hasCover) {
            fragment.partialResultLoadNoCoverListener?.partialResultHasNoCover(collectible)
        }
        layout.boundViewHolders.add(cardViewHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_headerview_cards, parent, false)
                layout.HeaderViewHolder(Objects.requireNonNull(view))
            }

            2 -> layout.getTotalsViewHolder(parent)
            else -> {
                if (CLZApplication.DEBUG) {
                    Log.w("List", "new CardViewHolder")
                }
                layout.getNewViewHolder()
            }
        }
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean = super.onFailedToRecycleView(holder)

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        layout.boundViewHolders.remove(holder)
    }
}
