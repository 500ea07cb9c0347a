package com.renvinia.android.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.ResizableController
import com.fivehundredpx.greedolayout.GreedoLayoutManager
import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator.SizeCalculatorDelegate
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration
import com.google.android.material.slider.Slider
import kotlin.math.roundToInt

/**
 * Each layout strategy (grid or greedo) wraps the same thumbnail RecyclerView and keeps adapter
 * positions offset by the header cells from getHeaderCells().
 */
abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener
{
	var mCollectibles: List<PartialResult> = ArrayList()

	var mThumbRecyclerView: RecyclerView? = null

	var slider: Slider? = null
	var toggleThumbLayoutImageButton: ImageButton? = null

	private lateinit var mPrefs: Prefs

	enum class ThumbViewLayoutStyle(val id: Int)
	{
		GRID(0),
		GREEDO(1);

		companion object
		{
			// Any id that matches no style falls back to GRID.
			fun getStyleForId(id: Int): ThumbViewLayoutStyle
			{
				var returnStyle = GRID
				ThumbViewLayoutStyle.values().forEach {
					if (id == it.id) {
						returnStyle = it
					}
				}

				return returnStyle
			}
		}
	}


	abstract inner class ThumbLayout
	{
		// Read on first access, so the fragment must be attached to resources by then.
		val coverAspectRatio: Float by lazy {
			ResourcesCompat.getFloat(resources, R.dimen.thumbnailAspectRatio)
		}

		abstract fun initialize()
		abstract fun updateWithCollectibles(sections: List<List<PartialResult>>, collectibles: List<PartialResult>)
		abstract fun attachToRecyclerView()
		abstract fun deattachFromRecyclerView()
		abstract fun updateDesiredNumberOfThumbs()
		abstract val lastVisiblePosition: Int
		abstract fun getFirstVisiblePosition(): Int
		abstract fun getFirstVisibleCollectibleIndex(): Int
		abstract val boundViewHolders: Set<ThumbViewHolderBase>
		abstract fun updateBackgroundsForAllVisibleCells()
		abstract fun updateHighlightForAllVisibleCells()
		abstract fun reloadLists()
		abstract fun notifyDataSetChanged()
		abstract fun notiftItemChanged(position: Int)
		abstract fun didStopResizing()

		abstract fun scrollCollectibleIndexToTop(position: Int)

		open fun configureSlider()
		{
			toggleThumbLayoutImageButton?.let {
				it.visibility = if (showThumbViewStyleToggle()) View.VISIBLE else View.GONE

				it.setOnClickListener { toggleThumbnailViewLayout() }

				val style = mPrefs.thumbnailViewLayoutStyle

				if (style == ThumbViewLayoutStyle.GREEDO)
				{
					it.setImageResource(R.drawable.ic_flexlayout24)
				}
				else
				{
					it.setImageResource(R.drawable.ic_gridlayout24)
				}
			}
		}

		// A single header cell at adapter position 0; collectible index = adapter position minus
		// this list's size.
		fun getHeaderCells(): List<Int>
		{
			val headerCells = ArrayList<Int>()
			headerCells.add(0)
			return headerCells
		}
	}


	inner class ThumbLayoutGreedo : ThumbLayout(), SizeCalculatorDelegate
	{
		internal val mGreedoLayoutManager = GreedoLayoutManager(this)

		var attached = false
		override val boundViewHolders = hashSetOf<ThumbViewHolderBase>()
		var initialized = false
		private val mAspectRatioMap = hashMapOf<PartialResult, Double>()

		internal var desiredWidth = 0
		internal var actualWidth = 0
		internal var actualHeight = 0
		private val itemSpacing = CLZUtils.convertDpToPixel(2)
		private val mItemDecoration = GreedoSpacingItemDecoration(itemSpacing)

		// Recomputes the cell size only when the view's bounds actually change.
		private val mOnLayoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
			if (left == oldLeft &&
					top == oldTop &&
					right == oldRight &&
					bottom == oldBottom)
			{
				// bounds unchanged
				return@OnLayoutChangeListener
			}

			val width = view.width
			val screenWidth = width.toDouble()

			if (width > 0)
			{
				if (desiredWidth > 0)
				{
					// The column count is the width divided by the desired width, rounded. For
					// example, width 1080 and desiredWidth 300 give round(3.6) = 4 columns and
					// floor((1080 - 5) / 4) = 268 px per cell.
					val needN = (screenWidth.toDouble() / desiredWidth).roundToInt()
					// one pixel per gap, outer edges included
					actualWidth = Math.floor((screenWidth.toDouble() - (needN + 1) * 1.0) / needN).toInt()

					// Cells never shrink below 55dp, even if that makes the row overflow.
					if (actualWidth < CLZUtils.convertDpToPixel(55)) {
						actualWidth = CLZUtils.convertDpToPixel(55)
					}

					actualHeight = Math.floor((actualWidth * ResourcesCompat.getFloat(resources, R.dimen.thumbnailAspectRatio)).toDouble()).toInt()

					// Posted so the new row height and requestLayout run after the current layout
					// pass, since this listener fires from within layout.
					mThumbRecyclerView!!.post(Runnable {
						mGreedoLayoutManager.setMaxRowHeight(actualHeight)
						mGreedoLayoutManager.requestLayout()
					})
				}
			}

			configureSlider()
		}

		private val onScrollListener = object : RecyclerView.OnScrollListener()
		{
		}

		override fun aspectRatioForIndex(index: Int): Double
		{
			// Indexes past the collectibles, such as a trailing extra item, get a square ratio.
			if (index >= mCollectibles.size) return 1.0

			val result = mCollectibles[index]

			if (result.displayCoverWidth > 0 && result.displayCoverHeight > 0)
			{
				return result.displayCoverWidth.toDouble() / result.displayCoverHeight
			}
			else
			{
				// Without cover dimensions, use width over height, which is the inverse of the
				// resource ratio, since height = width * ratio.
				return (1.0f / ResourcesCompat.getFloat(resources, R.dimen.thumbnailAspectRatio)).toDouble()
			}
		}

		override fun attachToRecyclerView()
		{
			mThumbRecyclerView!!.layoutManager = mGreedoLayoutManager
			mThumbRecyclerView!!.addItemDecoration(mItemDecoration)
			mThumbRecyclerView!!.adapter = recyclerViewAdapter
			mThumbRecyclerView!!.addOnLayoutChangeListener(mOnLayoutChangeListener)
			attached = true

			mThumbRecyclerView!!.addOnScrollListener(onScrollListener)
		}

		override fun deattachFromRecyclerView()
		{
			mThumbRecyclerView!!.layoutManager = null
			mThumbRecyclerView!!.removeItemDecoration(mItemDecoration)
			mThumbRecyclerView!!.adapter = null
			mThumbRecyclerView!!.removeOnLayoutChangeListener(mOnLayoutChangeListener)
			attached = false

			mThumbRecyclerView!!.removeOnScrollListener(onScrollListener)
		}

		override val lastVisiblePosition: Int
			get() {
				if (mGreedoLayoutManager.itemCount == 0)
				{
					return -1
				}
				else
				{
					var position = mGreedoLayoutManager.myFirstVisiblePosition

					// This is the position just after the first visible one plus the child count,
					// not the exact last visible index.
					position += mGreedoLayoutManager.childCount
					return position
				}
			}

		override fun getFirstVisiblePosition(): Int
		{
			if (mGreedoLayoutManager.itemCount == 0) return -1

			return mGreedoLayoutManager.myFirstVisiblePosition
		}

		override fun getFirstVisibleCollectibleIndex(): Int
		{
			// With no items this gives -1 minus the header count.
			var position = if (mGreedoLayoutManager.itemCount == 0) { -1 } else { mGreedoLayoutManager.myFirstVisiblePosition }

			position -= getHeaderCells().size

			return position
		}

		override fun initialize()
		{
			// Runs once; later calls keep the first desiredWidth.
			if (initialized) return

			// The preferred width is clamped to at least 55dp before converting to pixels.
			desiredWidth = if (mPrefs.desiredThumbnailWidthDp < 55) {
				CLZUtils.convertDpToPixel(55)
			} else {
				CLZUtils.convertDpToPixel(mPrefs.desiredThumbnailWidthDp)
			}

			mGreedoLayoutManager.setFirstViewHeader(true)

			initialized = true
		}

		private val recyclerViewAdapter: RecyclerView.Adapter<*> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver)
			{
				super.registerAdapterDataObserver(observer)
			}

			override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver)
			{
				super.unregisterAdapterDataObserver(observer)
			}

			override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
			{
				val holder = TitleOnlyViewHolder.createViewHolder(this@CollectibleListFragment)
				// The height is set here and again on bind, because actualHeight can change after
				// a holder is created.
				holder.thumbImageView!!.layoutParams.height = actualHeight
				return holder
			}

			override fun getItemViewType(position: Int): Int
			{
				return 0 // no multiple viewtypes
			}

			override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int)
			{
				val holder = viewHolder as ThumbViewHolderBase

				holder.thumbImageView!!.layoutParams.height = actualHeight
				holder.bind(position)
				boundViewHolders.add(holder)
			}

			override fun getItemCount(): Int
			{
				// The header cell counts as an item, so the adapter always has at least one item.
				return mCollectibles.size + getHeaderCells().size
			}

			override fun onViewRecycled(holder: RecyclerView.ViewHolder)
			{
				super.onViewRecycled(holder)
				// Holders may have been hidden elsewhere; reset them so a reused view isn't left
				// invisible.
				holder.itemView.visibility = View.VISIBLE

				boundViewHolders.remove(holder as? ThumbViewHolderBase)
			}

			override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean
			{
				holder.itemView.visibility = View.VISIBLE
				// false lets RecyclerView discard the holder instead of reusing it.
				return false
			}

			override fun onDetachedFromRecyclerView(recyclerView: RecyclerView)
			{
				super.onDetachedFromRecyclerView(recyclerView)
				boundViewHolders.clear()
			}
		}

		override fun updateWithCollectibles(sections: List<List<PartialResult>>, collectibles: List<PartialResult>)
		{
		}

		override fun scrollCollectibleIndexToTop(position: Int)
		{
			val realPos = position + getHeaderCells().size

			val firstVisible = if (mGreedoLayoutManager.itemCount == 0) -1 else mGreedoLayoutManager.myFirstVisiblePosition
			val lastVisible = if (mGreedoLayoutManager.itemCount == 0) -1 else (mGreedoLayoutManager.myFirstVisiblePosition + mGreedoLayoutManager.childCount)

			// Leaves the scroll position alone when the target is already roughly on screen.
			if (realPos in firstVisible..lastVisible) return

			mGreedoLayoutManager.scrollToPosition(realPos)
		}

		override fun reloadLists()
		{
			if (mThumbRecyclerView != null)
			{
				// Reassigning the adapter makes RecyclerView drop and rebind all views.
				mThumbRecyclerView?.adapter = recyclerViewAdapter
			}
		}

		override fun notifyDataSetChanged()
		{
			// Cached ratios belong to the old data set, so they are cleared first.
			mAspectRatioMap.clear()
			recyclerViewAdapter.notifyDataSetChanged()
		}

		override fun notiftItemChanged(position: Int)
		{
			recyclerViewAdapter.notifyItemChanged(position)
		}

		override fun didStopResizing()
		{
		}

		override fun updateDesiredNumberOfThumbs()
		{
		}

		override fun updateBackgroundsForAllVisibleCells()
		{
			boundViewHolders.forEach(ThumbViewHolderBase::updateBackgroundForSelection)
		}

		override fun updateHighlightForAllVisibleCells()
		{
			boundViewHolders.forEach(ThumbViewHolderBase::updateBackgroundForHighlight)
		}

		override fun configureSlider()
		{
			super.configureSlider()

			if (slider == null) return

			var maxThumbs = getMaxThumbsForCurrentWidth()

			slider?.valueFrom = 0f
			// The slider runs 0..maxThumbs-1 and is inverted, so more thumbs per row give a lower
			// value.
			slider?.valueTo = (maxThumbs - 1).toFloat()
			slider?.stepSize = 1f

			val thumbsPerRow = mThumbRecyclerView!!.width.toDouble() / desiredWidth
			// For example, with maxThumbs 8 and 4 thumbs per row the value is 4; the result is
			// clamped to the slider range.
			var num = maxThumbs - thumbsPerRow.roundToInt()
			if (num < 0) { num = 0 }
			if (num > maxThumbs - 1) { num = maxThumbs - 1 }
			slider?.value = num.toFloat()
		}
	}
}
