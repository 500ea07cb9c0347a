package com.renvinia.android.fragment

import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.main.ThumbGridLayoutManager
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import com.google.android.material.slider.Slider
import java.util.BitSet

abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {
    companion object
    var mCollectibles: List<PartialResult>? = null
    var mThumbRecyclerView: RecyclerView? = null
    private var mDesiredNumberOfThumbs: Int = 0
    var selectionBitSet: BitSet? = null
    var onCollectiblePickedListener: OnCollectiblePickListener? = null
    var slider: Slider? = null

    interface OnCollectiblePickListener {
        fun onPick(sender: CollectibleListFragment, collectible: List<PartialResult>, position: Int)
        fun onLongPick(sender: CollectibleListFragment, collectible: List<PartialResult>, position: Int)
        fun onSelectionPick(sender: CollectibleListFragment, collectible: List<PartialResult>, position: Int)

        fun getNumberOfHorizontalThumbs(): Int
        fun didSetNumberOfHorizontalThumbs(numberOfThumbs: Int)
    }

    abstract inner class ThumbLayoutGrid : CollectibleListFragment.ThumbLayout() {

        var gridLayoutManager: ThumbGridLayoutManager? = null
        private var scaleGestureDetector: ScaleGestureDetector? = null

        val VIEWTYPE_IMAGE = 1
        val VIEWTYPE_SLIDER = 0

        inner class ThumbCell(val viewType: Int, val partialResult: PartialResult)

        private lateinit var mFastScroller: RFastScroller
        /**
         * Starts with a 2-span layout; updateSpanCount replaces it whenever the column count
         * changes.
         */
        private var mItemDecoration: RecyclerView.ItemDecoration = GridSpacingItemDecoration(2, CLZUtils.convertDpToPixel(2), true, 1)

        var initialized = false
        var attached = false
        val numHeaderCells = 1

        override fun getFirstVisibleCollectibleIndex(): Int {
            // Adapter position 0 is the header cell, so a collectible index is the position minus
            // numHeaderCells. The header itself maps to -1.
            return getFirstVisiblePosition() - numHeaderCells
        }

        override fun getFirstVisiblePosition(): Int {
            return gridLayoutManager?.findFirstVisibleItemPosition() ?: -1
        }

        override fun getLastVisiblePosition(): Int {
            return gridLayoutManager?.findLastVisibleItemPosition() ?: -1
        }

        override fun attachToRecyclerView() {
            mThumbRecyclerView!!.layoutManager = gridLayoutManager
            mFastScroller!!.attachToRecyclerView()
            mThumbRecyclerView!!.adapter = getRecyclerViewAdapter()
            mThumbRecyclerView!!.addOnLayoutChangeListener(mOnLayoutChangeListener)
            mThumbRecyclerView!!.addItemDecoration(mItemDecoration!!)
            mThumbRecyclerView!!.setOnTouchListener(mOnTouchListener)
            attached = true
        }

        override fun configureSlider() {
            super.configureSlider()
            val localSlider = slider ?: return

            val maxThumbs = maxThumbsForCurrentWidth
            // The slider runs inverted against the column count, so moving it right gives fewer,
            // larger thumbs. With maxThumbs 8 and spanCount 3 the value is 5; spanCount 1 gives 7,
            // the top end. The result is clamped to 0..maxThumbs-1.
            val maxInt = maxThumbs - 1
            localSlider.valueFrom = 0f
            localSlider.valueTo = maxInt.toFloat()
            localSlider.stepSize = 1f

            val spanCount = gridLayoutManager!!.spanCount
            var currentValue = maxThumbs - spanCount
            if (currentValue < 0) {
                currentValue = 0
            }
            if (currentValue > maxInt) {
                currentValue = maxInt
            }
            localSlider.value = currentValue.toFloat()
        }

        /**
         * Undoes attachToRecyclerView step for step and leaves the grid ready to be attached
         * again.
         */
        override fun deattachFromRecyclerView() {
            mThumbRecyclerView!!.layoutManager = null
            mFastScroller!!.removeFromRecyclerView()
            mThumbRecyclerView!!.adapter = null
            mThumbRecyclerView!!.removeOnLayoutChangeListener(mOnLayoutChangeListener)
            mThumbRecyclerView!!.removeItemDecoration(mItemDecoration!!)
            mThumbRecyclerView!!.setOnTouchListener(null)
            attached = false
        }

        override fun initialize() {
            // initialize runs once; later calls keep the existing layout manager, scroller and
            // detector.
            if (initialized) return
            gridLayoutManager = ThumbGridLayoutManager(context, onCollectiblePickedListener!!.numberOfHorizontalThumbs)
            gridLayoutManager?.spanSizeLookup = ThumbSpanSizeLookup(this)

            mFastScroller = RFastScroller(mThumbRecyclerView!!,
                    activity!!.getColor(R.color.textColorSecondary),
                    activity!!.getColor(R.color.colorPrimary))
            // The scroller is detached right after creation, so it is hooked up only through
            // attachToRecyclerView.
            mFastScroller!!.removeFromRecyclerView()

            scaleGestureDetector = ScaleGestureDetector(context!!, ThumbScaleListener(this, this@CollectibleListFragment))

            initialized = true
        }

        override fun didStopResizing() {
            // Refreshes only the collectible rows after the header, so the header cell is not
            // rebound.
            getRecyclerViewAdapter().notifyItemRangeChanged(numHeaderCells, mCollectibles!!.size)
        }

        override fun notifyDataSetChanged() {
            getRecyclerViewAdapter().notifyDataSetChanged()
        }

        abstract fun getRecyclerViewAdapter(): RecyclerView.Adapter<*>

        override fun reloadLists() {
            if (mThumbRecyclerView != null) {
                mThumbRecyclerView!!.adapter = getRecyclerViewAdapter()
            }
        }

        override fun scrollCollectibleIndexToTop(index: Int) {
            val visibleIndex: Int = index + numHeaderCells
            val firstVisible: Int = gridLayoutManager?.findFirstVisibleItemPosition() ?: -1
            val lastVisible: Int = gridLayoutManager?.findLastVisibleItemPosition() ?: -1
            // Scrolls only when the item lies outside the visible range; offset 0 puts it at the
            // top.
            if (visibleIndex < firstVisible || visibleIndex > lastVisible) {
                gridLayoutManager?.scrollToPositionWithOffset(visibleIndex, 0)
            }
        }

        override fun updateBackgroundsForAllVisibleCells() {
            for (vh in getBoundViewHolders()) {
                vh.updateBackgroundForSelection()
            }
        }

        override fun updateDesiredNumberOfThumbs() {
            // A desired count of 0 means nothing is pending. The pending value is applied only
            // once a width is known, is capped to what fits, and is then cleared so it is applied
            // once.
            if (mDesiredNumberOfThumbs > 0 && gridLayoutManager != null) {
                val maxThumbsForCurrentWidth = maxThumbsForCurrentWidth
                if (maxThumbsForCurrentWidth > 0) {
                    if (mDesiredNumberOfThumbs > maxThumbsForCurrentWidth) {
                        mDesiredNumberOfThumbs = maxThumbsForCurrentWidth
                    }
                    updateSpanCount(mDesiredNumberOfThumbs)
                    mDesiredNumberOfThumbs = 0
                }
            }
        }

        override fun updateHighlightForAllVisibleCells() {
            for (vh in getBoundViewHolders()) {
                vh.updateBackgroundForHighlight()
            }
        }

        fun updateSpanCount(spanCount: Int) {
            gridLayoutManager!!.setSpanCount(spanCount)
            // Spacing depends on the span count, so the old decoration is removed before the new
            // one is added. Otherwise the offsets of both would stack.
            mThumbRecyclerView!!.removeItemDecoration(mItemDecoration!!)
            mItemDecoration = GridSpacingItemDecoration(spanCount, CLZUtils.convertDpToPixel(2), true, 1)
            mThumbRecyclerView!!.addItemDecoration(mItemDecoration!!)
            onCollectiblePickedListener!!.didSetNumberOfHorizontalThumbs(spanCount)
        }

        private val mOnLayoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                return@OnLayoutChangeListener
            }
            val width = v.width
            if (width > 0) {
                updateDesiredNumberOfThumbs()
            }
            val currentSpanCount = gridLayoutManager!!.spanCount
            // If a column would be narrower than 55dp, the span is cut to as many 55dp columns as
            // fit. For example, a 1080px width at 165px per 55dp gives 6 columns.
            if (width / currentSpanCount < CLZUtils.convertDpToPixel(55)) {
                updateSpanCount(width / CLZUtils.convertDpToPixel(55))
            }
            configureSlider()
        }
        private val mOnTouchListener = View.OnTouchListener { _: View?, motionEvent: MotionEvent ->
            scaleGestureDetector!!.onTouchEvent(motionEvent)
            // Returning false lets the RecyclerView still handle the event for scrolling while the
            // detector watches for pinches.
            false
        }
    } // ThumbLayoutGrid

    inner class ThumbViewHolderGreedo(val greedoLayoutCell: GreedoLayoutCell) : ThumbViewHolderBase(greedoLayoutCell) {

        override fun updateBackgroundForHighlight() {
            // A brief highlight shows even when showHighlightedCells is off.
            if ((showHighlightedCells && boundPartialResult == getHighlightedResult())
                    || boundPartialResult == getBrieflyHighlightedResult()) {
                greedoLayoutCell.highlightView.visibility = View.VISIBLE
            } else {
                greedoLayoutCell.highlightView.visibility = View.GONE
            }
        }

        var boundPosition = -1

        init {
            if (CLZApplication.DEBUG) {
                Log.w("List", "new ThumbViewHolder")
            }
        }

        override fun updateBackgroundForSelection() {
            if (mInSelectionMode) {
                // The bitset is indexed by boundPosition, the position this holder was last bound
                // to.
                if (selectionBitSet != null && selectionBitSet!![boundPosition]) {
                    greedoLayoutCell.selectionView.visibility = View.VISIBLE
                } else {
                    greedoLayoutCell.selectionView.visibility = View.GONE
                }
            } else {
                greedoLayoutCell.selectionView.visibility = View.GONE
            }
        }
    }

    enum class ThumbViewLayoutStyle(val id: Int) {
        GRID(0),
        GREEDO(1)
        ;


        companion object {
            fun getStyleForId(id: Int): ThumbViewLayoutStyle {
                // Any id other than GREEDO's falls back to GRID.
                return if (id == GREEDO.id) GREEDO else GRID
            }
        }
    }

    enum class ThumbViewScaleType {
        ASPECT_FILL,
        ASPECT_FIT
    }

    enum class ViewMode(val identifier: String, val iconResourceId: Int, val displayName: String) {
        LIST("LIST", R.drawable.ic_view_list, "List"),
        CARDVIEW("CARDVIEW", R.drawable.ic_view_cards, "Cards"),
        COVERWALL("COVERWALL", R.drawable.ic_view_thumbs, "Images");

        companion object {
            @JvmStatic
            val defaultViewMode: ViewMode
                get() = LIST

            @JvmStatic
            fun viewModeForIdentifier(identifier: String?): ViewMode {
                // A null or unknown identifier falls back to the default, LIST.
                return when {
                    LIST.identifier == identifier -> LIST
                    COVERWALL.identifier == identifier -> COVERWALL
                    CARDVIEW.identifier == identifier -> CARDVIEW
                    else -> defaultViewMode
                }
            }
        }
    }
}
