/*
 * Feeds a thumbnail grid to a RecyclerView: cell 0 is the slider row and every later cell is a
 * cover thumbnail, with each cell's view type read from grid.cellsToDisplay. Image holders get a
 * frame shaped by the grid's cover aspect ratio, and binding loads the cover file or a placeholder
 * through Picasso, sized to one column. Clicks and long clicks flip the cell's bit in the
 * fragment's selection BitSet and report the pick to the fragment's listener. Bound image holders
 * are kept in grid.boundViewHolders until they are recycled.
 */
package com.renvinia.android.fragment

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.databinding.CollectibleListFragmentImageBinding
import com.google.android.material.slider.Slider
import com.squareup.picasso.Picasso
import java.io.File
import java.util.BitSet

class BasicThumbLayoutGridAdapter(
        private val grid: CollectibleListFragment.BasicThumbLayoutGrid,
        private val fragment: CollectibleListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only user moves act: the slider value is subtracted from the fragment's maximum thumbs for
     * the current width, so a maximum of 6 and a value of 2 give 4 per row. The rows from 1 to the
     * collectible count are marked changed before the span count is updated.
     */
    private val sliderChangeListener = Slider.OnChangeListener { slider, value, fromUser ->
        if (fromUser) {
            val expectedMaxThumbsPerRow = (fragment.maxThumbsForCurrentWidth - value).toInt()
            notifyItemRangeChanged(1, fragment.mCollectibles!!.size)
            grid.updateSpanCount(expectedMaxThumbsPerRow)
        }
    }

    override fun getItemCount(): Int {
        return grid.cellsToDisplay.size
    }

    override fun getItemViewType(basicThumbPosition: Int): Int {
        val viewType = grid.cellsToDisplay[basicThumbPosition].viewType
        return viewType
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == grid.VIEWTYPE_SLIDER) {
            return fragment.getNewSliderViewHolder(viewGroup)
        } else if (viewType == grid.VIEWTYPE_IMAGE) {
            val binding = CollectibleListFragmentImageBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
            // Width is fixed at 1000 so the height carries the ratio to three decimals, e.g. a
            // ratio of 1.5 gives 1000 by 1500.
            binding.ratioFrameLayout.setRatioWidth(1000)
            binding.ratioFrameLayout.setRatioHeight((1000 * grid.coverAspectRatio).toInt())
            binding.imageView.scaleType = grid.scaleType
            return fragment.NewThumbViewHolder(binding)
        } else {
            // Any view type other than the two known ones throws IllegalStateException.
            error("unrecognized viewType")
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, basicThumbPosition: Int) {
        val thumbCell = grid.cellsToDisplay[basicThumbPosition]
        if (thumbCell.viewType == grid.VIEWTYPE_SLIDER) {
            // bind the slider up
            fragment.slider = viewHolder.itemView.findViewById<Slider>(R.id.slider)
            fragment.toggleThumbLayoutImageButton = viewHolder.itemView.findViewById<ImageButton>(R.id.toggleThumbLayoutImageButton)
            // Removing before adding keeps a rebound slider from getting the same listener twice.
            fragment.slider?.removeOnChangeListener(sliderChangeListener)
            fragment.slider?.addOnChangeListener(sliderChangeListener)
            grid.configureSlider()

            // Safe cast: totals are configured only when the holder really is a SliderViewHolder.
            val sliderViewHolder = viewHolder as? CollectibleListFragment.SliderViewHolder
            if (sliderViewHolder !== null) {
                fragment.configureTotalsInSlider(sliderViewHolder)
            }
        } else if (thumbCell.viewType == grid.VIEWTYPE_IMAGE) {
            val thumbViewHolder = viewHolder as CollectibleListFragment.NewThumbViewHolder
            val binding = thumbViewHolder.binding

            val partialResult = thumbCell.partialResult
            if (partialResult === null) {
                // An image cell without a partial result throws IllegalStateException with an
                // empty message.
                error("")
            }

            // Maps the adapter position to a collectible index, so cell 3 is collectible 2.
            val position = basicThumbPosition - 1 // the first cell is the slider
            thumbViewHolder.apply {
                boundPosition = position
                boundPartialResult = partialResult
            }

            // Integer column width, falling back to one span when there is no layout manager; e.g.
            // 1080 px over 4 spans gives 270, and a ratio of 1.5 then gives a height of 405.
            val width = fragment.mThumbRecyclerView.width / (grid.gridLayoutManager?.spanCount ?: 1)
            val estimatedCoverHeight = (width * grid.coverAspectRatio).toInt()

            // TextUtils.isEmpty treats null as empty, so a missing display cover shows the
            // placeholder drawable.
            if (!TextUtils.isEmpty(partialResult.displayCoverPath)) {
                val file = File(partialResult.displayCoverPath)
                Picasso.get().load(file).resize(width, estimatedCoverHeight).centerInside().into(binding.imageView, null)
            } else {
                Picasso.get().load(R.drawable.cover_placeholder_thumb).resize(width, estimatedCoverHeight).centerInside().into(binding.imageView, null)
            }

            val fullCoverPath = partialResult.fullCoverPath
            // A missing full cover is reported even when a display cover was loaded.
            if (fullCoverPath == null || fullCoverPath.isEmpty()) {
                fragment.partialResultLoadNoCoverListener?.partialResultHasNoCover(partialResult)
            }

            // A new listener is set on every bind, so it captures this bind's position and partial
            // result rather than those of the holder's earlier use.
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (fragment.mInSelectionMode) {
                        // The BitSet is created on first use, sized to the collectible count or 0;
                        // BitSet grows when a higher bit is flipped.
                        if (fragment.selectionBitSet == null) {
                            fragment.selectionBitSet = BitSet(fragment.mCollectibles?.size ?: 0)
                        }
                        fragment.selectionBitSet?.flip(position)
                        fragment.mCollectibles?.let { collectibles -> fragment.onCollectiblePickedListener?.onSelectionPick(fragment, collectibles, position) }
                    } else {
                        fragment.mCollectibles?.let { collectibles -> fragment.onCollectiblePickedListener?.onPick(fragment, collectibles, position) }
                        fragment.setHighlightedResult(partialResult)
                    }

                    viewHolder.updateBackgroundForSelection()
                    viewHolder.updateBackgroundForHighlight()
                }
            })

            // Long clicks flip selection even outside selection mode, and returning true consumes
            // the event.
            viewHolder.itemView.setOnLongClickListener {
                if (fragment.selectionBitSet == null) {
                    fragment.selectionBitSet = BitSet(fragment.mCollectibles?.size ?: 0)
                }
                fragment.selectionBitSet?.flip(position)
                fragment.mCollectibles?.let { collectibles -> fragment.onCollectiblePickedListener?.onLongPick(fragment, collectibles, position) }
                viewHolder.updateBackgroundForSelection()
                true
            }

            thumbViewHolder.updateBackgroundForSelection()
            thumbViewHolder.updateBackgroundForHighlight()
            // Paired with the removal in onViewRecycled below, so the set holds only holders that
            // are still bound.
            grid.boundViewHolders.add(viewHolder)
        }
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        super.onViewRecycled(viewHolder)
        grid.boundViewHolders.remove(viewHolder)
    }
}
