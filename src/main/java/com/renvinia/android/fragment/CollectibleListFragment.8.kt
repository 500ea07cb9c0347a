package com.renvinia.android.fragment

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.IListViewItem
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.util.SectionedBaseAdapter
import com.renvinia.android.view.ResizableController
import java.util.BitSet

abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment,
    ResizableController, ListTopBarListener {

    private lateinit var cardViewLayout: CardViewLayout
    private lateinit var cardViewRecyclerView: RecyclerView
    private var mCollectibles: List<PartialResult>? = null
    private var mCurrentThumbLayout: ThumbLayout? = null
    private var mCurrentlyShownListView: View? = null
    private lateinit var mFrameLayout: FrameLayout
    private lateinit var mListView: ListView
    private var mSectionedCollectibles: List<List<PartialResult>>? = null
    private lateinit var mSectionedListView: PinnedHeaderListView
    private lateinit var mSelectionBottomBar: LinearLayout
    lateinit var mThumbRecyclerView: RecyclerView
    private var selectionBitSet: BitSet? = null
    private var totalsText: CharSequence? = null
    private var mViewMode: ViewMode? = null
    private val mSectionedListAdapter: SectionedBaseAdapter
    private val mListAdapter: BaseAdapter

    enum class ThumbViewScaleType {
        ASPECT_FILL,
        ASPECT_FIT
    }

    /**
     * Keeps the same collectible at the top when switching views. It converts the first visible
     * row of the current view to a collectible index, then back to a row in the new view. -1 means
     * there is no position to restore.
     */
    fun setViewMode(viewMode: ViewMode, savePosition: Boolean) {
        var firstShownPosition = -1
        if (savePosition && mCurrentlyShownListView != null) {
            if (mCurrentlyShownListView == mSectionedListView) {
                firstShownPosition = mSectionedListView.firstVisiblePosition
                if (firstShownPosition != 0) {
                    if (regularListHeaderCells.size > 0) {
                        // The sectioned list has the header cells plus one more row ahead of the
                        // first section, so these are taken off first.
                        firstShownPosition -= regularListHeaderCells.size + 1
                    }
                    // Count the section headers that lie before the first visible collectible
                    var tempFirstShownPos = firstShownPosition
                    var pinnedHeadersUsed = 0
                    // Each section adds one header row, so headers are counted up to the section
                    // holding the position. For example, with sections of 10 and 10, row 15 counts
                    // two headers and gives collectible 13.
                    for (i in mSectionedCollectibles.orEmpty().indices) {
                        pinnedHeadersUsed++
                        tempFirstShownPos -= mSectionedCollectibles!![i].size
                        // Stop at the section that contains the position, so later headers are not
                        // subtracted.
                        if (tempFirstShownPos <= 0) {
                            break
                        }
                    }
                    firstShownPosition -= pinnedHeadersUsed
                }
            } else if (mCurrentlyShownListView == mListView) {
                firstShownPosition = mListView.firstVisiblePosition
                if (regularListHeaderCells.isNotEmpty()) {
                    // In the plain list the header cells come straight before the collectibles,
                    // with no extra row.
                    firstShownPosition -= regularListHeaderCells.size
                }
            } else if (mCurrentlyShownListView == mThumbRecyclerView) {
                firstShownPosition = mCurrentThumbLayout?.firstVisibleCollectibleIndex ?: -1
            } else if (mCurrentlyShownListView == cardViewRecyclerView) {
                firstShownPosition = cardViewLayout.firstVisibleCollectibleIndex
            }
        }
        Log.e("FirstShownIndex", firstShownPosition.toString())
        mViewMode = viewMode
        // Views only exist between view creation and destruction. The mode is still recorded when
        // there is no view, but nothing is shown.
        if (view != null) {
            mListView.clearAnimation()
            mSectionedListView.clearAnimation()
            mThumbRecyclerView.clearAnimation()
            mListView.visibility = View.GONE
            mSectionedListView.visibility = View.GONE
            mThumbRecyclerView.visibility = View.GONE
            cardViewRecyclerView.visibility = View.GONE
            // A null list counts as empty, so LIST mode then uses the plain list.
            val collectiblesSize = mCollectibles?.size ?: 0
            when (viewMode) {
                // Section headers are only used for lists of more than 25 collectibles that also
                // have sectioned data.
                ViewMode.LIST -> if (mSectionedCollectibles != null && collectiblesSize > 25) {
                    mSectionedListView.visibility = View.VISIBLE
                    mSectionedListAdapter.notifyDataSetChanged()
                    mFrameLayout.bringChildToFront(mSectionedListView)
                    // The position is only restored when arriving from a different view.
                    // Re-selecting the same view keeps its own scroll.
                    if (firstShownPosition != -1 && mCurrentlyShownListView !== mSectionedListView) {
                        // Add the section headers that lie before the position
                        var tempFirstShownPos = firstShownPosition
                        var pinnedHeadersUsed = 0
                        for (i in mSectionedCollectibles!!.indices) {
                            pinnedHeadersUsed++
                            tempFirstShownPos -= mSectionedCollectibles!![i].size
                            if (tempFirstShownPos <= 0) {
                                break
                            }
                        }
                        // This is the reverse of the header count above. For example, with
                        // sections of 10 and 10, collectible 13 adds two headers and becomes row
                        // 15.
                        mSectionedListView.setSelection(firstShownPosition + pinnedHeadersUsed)
                    }
                    mCurrentlyShownListView = mSectionedListView
                } else {
                    mListView.visibility = View.VISIBLE
                    mListAdapter.notifyDataSetChanged()
                    mFrameLayout.bringChildToFront(mListView)
                    if (regularListHeaderCells.isNotEmpty()) {
                        // The header cells are added back so the index points past them to the
                        // same collectible.
                        firstShownPosition += regularListHeaderCells.size
                    }
                    if (firstShownPosition != -1 && mCurrentlyShownListView !== mListView) {
                        mListView.setSelection(firstShownPosition)
                    }
                    mCurrentlyShownListView = mListView
                }

                ViewMode.COVERWALL -> {
                    mThumbRecyclerView.visibility = View.VISIBLE
                    mCurrentThumbLayout!!.notifyDataSetChanged()
                    mFrameLayout.bringChildToFront(mThumbRecyclerView)
                    if (firstShownPosition != -1 && mCurrentlyShownListView !== mThumbRecyclerView) {
                        // Fixes the index at posting time for the delayed scroll.
                        val finalFirstShownPosition = firstShownPosition
                        // The scroll is deferred to a later main-thread message, after this call
                        // has returned and the data change was issued.
                        mThumbRecyclerView.postDelayed(
                            Runnable {
                                mCurrentThumbLayout!!.scrollToIndex(finalFirstShownPosition)
                            },
                            10L // Delay in milliseconds
                        )
                    }
                    mCurrentlyShownListView = mThumbRecyclerView
                }

                ViewMode.CARDVIEW -> {
                    cardViewRecyclerView.visibility = View.VISIBLE
                    cardViewLayout.reloadData()
                    if (firstShownPosition != -1 && mCurrentlyShownListView !== cardViewRecyclerView) {
                        cardViewRecyclerView.post(
                            Runnable {
                                cardViewLayout.scrollToIndex(firstShownPosition)
                            }
                        )
                    }
                    mCurrentlyShownListView = cardViewRecyclerView
                }
            }
        }
        updateViewIcon()
        // Posted so the layout update runs after the visibility changes made above.
        view?.post(Runnable { updateLayout() })
    }

    override fun showSelectionBottomBar() {
        if (view == null) return
        mSelectionBottomBar.visibility = View.VISIBLE
    }

    fun showTotals(): Boolean {
        return totalsText != null
    }

    /**
     * Works as select-all / select-none. If every collectible is selected, all bits are cleared;
     * otherwise all are set. This requires mCollectibles to be non-null.
     */
    override fun toggleSelection() {
        if (selectionBitSet == null) {
            // The BitSet size is only an initial capacity; it grows as bits are set.
            selectionBitSet = BitSet(mCollectibles?.size ?: 0)
        }
        val bitSet = selectionBitSet
        if (bitSet != null) {
            if (bitSet.cardinality() == mCollectibles!!.size) {
                bitSet.set(0, mCollectibles!!.size, false)
            } else {
                bitSet.set(0, mCollectibles!!.size, true)
            }
        }
        updateHighlightForAllVisibleCells()
        updateSelectionBackgroundForAllVisibleCells()
    }

    fun setCollectibles(collectibles: List<PartialResult>?) {
        mCollectibles = collectibles
        reloadLists()
    }

    abstract fun getNewCardViewLayout(context: Context): CardViewLayout

    abstract fun getNewListViewItemForContext(context: Context, parent: ViewGroup): IListViewItem

    abstract fun getThumbLayoutGrid(): ThumbLayoutGrid

    abstract fun getThumbnailViewScaleType(): ThumbViewScaleType

    abstract fun showThumbViewStyleToggle(): Boolean

    /**
     * Display position 0 is the slider cell, so collectible i is at position i + 1.
     */
    inner class BasicThumbLayoutGrid(val scaleType: ImageView.ScaleType) : ThumbLayoutGrid() {
        private var cellsToDisplay: List<ThumbCell> = emptyList()
        /**
         * Holds the view holders that are currently bound. Holders are added on bind and removed
         * when recycled.
         */
        override val boundViewHolders = HashSet<ThumbViewHolderBase>()

        override val recyclerViewAdapter = object : RecyclerView.Adapter<ThumbViewHolderBase>() {
            override fun getItemViewType(position: Int): Int {
                return cellsToDisplay[position].viewType
            }

            override fun getItemCount(): Int {
                return cellsToDisplay.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbViewHolderBase {
                return onCreateBaseViewHolder(parent, viewType)
            }

            override fun onBindViewHolder(holder: ThumbViewHolderBase, position: Int) {
                boundViewHolders.add(holder)
                onBindBaseViewHolder(holder, cellsToDisplay[position])
            }

            override fun onViewRecycled(holder: ThumbViewHolderBase) {
                boundViewHolders.remove(holder)
            }
        }

        override fun notiftItemChanged(i: Int) {
            recyclerViewAdapter.notifyItemChanged(i)
        }

        override fun updateWithCollectibles(
            sectionedCollectibles: List<List<PartialResult>>,
            collectibles: List<PartialResult>
        ) {
            val cells = ArrayList<ThumbCell>()
            // The slider cell always comes first
            cells.add(ThumbCell(VIEWTYPE_SLIDER, null))
            for (collectible in collectibles) {
                cells.add(ThumbCell(VIEWTYPE_IMAGE, collectible))
            }
            cellsToDisplay = cells
            recyclerViewAdapter.notifyDataSetChanged()
        }
    }
}
