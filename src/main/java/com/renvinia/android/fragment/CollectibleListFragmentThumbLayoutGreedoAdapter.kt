/*
 * Feeds a RecyclerView laid out by the Greedo layout manager: position 0 is a slider header, and
 * each later position shows one collectible from the fragment's mCollectibles, offset by one.
 * Moving the slider recomputes thumbnail width and row height, pushes the new height into the
 * layout manager's size calculator, rebinds the collectible cells and saves the width in prefs.
 * Binding a cell loads its cover through Picasso sized to the current row height, wires click and
 * long-click selection, and adds the holder to thumbLayoutGreedo.boundViewHolders, which
 * onViewRecycled removes it from.
 */
package com.renvinia.android.fragment

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.fragment.CollectibleListFragment.SliderViewHolder
import com.renvinia.android.fragment.CollectibleListFragment.ThumbLayoutGreedo
import com.renvinia.android.fragment.CollectibleListFragment.ThumbViewHolderGreedo
import com.google.android.material.slider.Slider
import com.squareup.picasso.Picasso
import java.io.File
import java.util.BitSet

class CollectibleListFragmentThumbLayoutGreedoAdapter(
    private val collectibleFragment: CollectibleListFragment,
    private val thumbLayoutGreedo: ThumbLayoutGreedo
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only user drags act, and the slider value counts thumbnails taken off the per-row maximum;
     * e.g. maxThumbsForCurrentWidth 8, value 3 and a 1000 px wide list give 5 per row at 200 px
     * wide, and an aspect ratio of 1.5 then gives a 300 px row height.
     */
    private val sliderChangeListener = Slider.OnChangeListener { slider, value, fromUser ->
        if(fromUser) {
            val numberOfThumbnails = (collectibleFragment.maxThumbsForCurrentWidth - value).toInt()
            thumbLayoutGreedo.desiredWidth = (collectibleFragment.mThumbRecyclerView.width.toDouble()/numberOfThumbnails).toInt()
            thumbLayoutGreedo.actualWidth = thumbLayoutGreedo.desiredWidth
            val aspectRatio = ResourcesCompat.getFloat(collectibleFragment.resources, R.dimen.thumbnailAspectRatio)
            thumbLayoutGreedo.actualHeight = (thumbLayoutGreedo.actualWidth * aspectRatio).toInt()
            val sizeCalculator = thumbLayoutGreedo.mGreedoLayoutManager.mSizeCalculator
            // The size calculator is reset only when the row height really differs, avoiding
            // needless resets on drags that land on the same height.
            if (sizeCalculator.mMaxRowHeight != thumbLayoutGreedo.actualHeight) {
                sizeCalculator.mMaxRowHeight = thumbLayoutGreedo.actualHeight
                sizeCalculator.reset()
            }
            // Dropping the item animator lets the range change below redraw cells at their new
            // size without change animations.
            collectibleFragment.mThumbRecyclerView.itemAnimator = null
            val collectibles = collectibleFragment.mCollectibles!!
            // Starts at 1 to skip the header; the count equals the number of collectibles.
            notifyItemRangeChanged(1, collectibles.size)
            // The width is saved in dp, converted from the pixel value.
            collectibleFragment.mPrefs.desiredThumbnailWidthDp = CLZUtils.convertPixelsToDp(thumbLayoutGreedo.desiredWidth)
        }
    }

    // Position 0 holds the slider header; collectibles start at position 1.
    override fun getItemViewType(position: Int): Int {
        return if(position == 0) 0 else 1
    }

    /**
     * One extra item accounts for the header, so a null list still yields a count of 1.
     */
    override fun getItemCount(): Int {
        val collectibles = collectibleFragment.mCollectibles
        val numberOfCollectibles = collectibles?.size ?: 0
        return numberOfCollectibles + 1
    }

    override fun onBindViewHolder(partialResultViewHolder: RecyclerView.ViewHolder, position: Int) {
        if(position == 0) {
            collectibleFragment.slider = partialResultViewHolder.itemView.findViewById(R.id.slider)
            collectibleFragment.toggleThumbLayoutImageButton = partialResultViewHolder.itemView.findViewById<ImageButton>(R.id.toggleThumbLayoutImageButton)

            // Removing before adding keeps a rebound header from registering the same listener
            // twice.
            collectibleFragment.slider?.removeOnChangeListener(sliderChangeListener)
            collectibleFragment.slider?.addOnChangeListener(sliderChangeListener)

            thumbLayoutGreedo.configureSlider()

            if (partialResultViewHolder is SliderViewHolder) {
                collectibleFragment.configureTotalsInSlider(partialResultViewHolder)
            }
        }
        else {
            val viewHolder = partialResultViewHolder as ThumbViewHolderGreedo
            // Adapter positions run one ahead of list indices because of the header.
            viewHolder.boundPosition = position - 1
            val partialResult = collectibleFragment.mCollectibles!!.get(position - 1)
            viewHolder.boundPartialResult = partialResult
            if (partialResult != null && !TextUtils.isEmpty(partialResult.displayCoverPath)) {
                val height = thumbLayoutGreedo.mGreedoLayoutManager.mSizeCalculator.mMaxRowHeight
                // Width follows the item's aspect ratio at the current row height, e.g. height 300
                // and ratio 0.75 give 225 px; centerCrop fills that box and onlyScaleDown keeps
                // smaller images from being enlarged.
                val width = (height * thumbLayoutGreedo.aspectRatioForIndex(position - 1)).toInt()
                val picasso = Picasso.get().load(File(partialResult.displayCoverPath))
                picasso.resize(width, height)
                picasso.centerCrop()
                picasso.onlyScaleDown()
                picasso.into(viewHolder.greedoLayoutCell.imageView, null)
            } else {
                Picasso.get().load(R.drawable.cover_placeholder_thumb).into(viewHolder.greedoLayoutCell.imageView, null)
            }
            // Regardless of which image was shown above, an empty full cover path is reported to
            // the no-cover listener.
            if (TextUtils.isEmpty(partialResult.fullCoverPath)) {
                val listener = collectibleFragment.partialResultLoadNoCoverListener
                listener?.partialResultHasNoCover(partialResult)
            }
            viewHolder.itemView.setOnClickListener(CollectibleListFragmentThumbLayoutGreedoCellClickListener(collectibleFragment, position - 1, partialResult, partialResultViewHolder))
            viewHolder.itemView.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    // The selection set is created lazily on the first long press, sized to the
                    // list; flip toggles this item's bit by list index, and returning true
                    // consumes the press.
                    if (collectibleFragment.selectionBitSet == null) {
                        collectibleFragment.selectionBitSet = BitSet(if (collectibleFragment.mCollectibles != null) collectibleFragment.mCollectibles!!.size else 0)
                    }
                    collectibleFragment.selectionBitSet?.flip(position - 1)
                    val collectibles = collectibleFragment.mCollectibles
                    if (collectibles != null) {
                        val listener = collectibleFragment.onCollectiblePickedListener
                        listener?.onLongPick(collectibleFragment, collectibles, position - 1)
                    }
                    viewHolder.updateBackgroundForSelection()
                    return true
                }
            })
            // Backgrounds are refreshed on each bind because a reused holder may still show a
            // previous item's selection or highlight.
            viewHolder.updateBackgroundForSelection()
            viewHolder.updateBackgroundForHighlight()
            thumbLayoutGreedo.boundViewHolders.add(partialResultViewHolder)
        }
    }

    /**
     * View type 0 gets the fragment's slider header holder; any other type gets a
     * ThumbViewHolderGreedo wrapping a new GreedoLayoutCell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == 0) {
            return collectibleFragment.getNewSliderViewHolder(parent)
        }

        return collectibleFragment.ThumbViewHolderGreedo(GreedoLayoutCell(parent.context))
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        thumbLayoutGreedo.boundViewHolders.remove(holder)
    }

}
