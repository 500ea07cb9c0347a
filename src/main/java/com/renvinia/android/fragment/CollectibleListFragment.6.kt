package com.renvinia.android.fragment

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.PartialResult
import com.renvinia.android.folder.Folder
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.view.ResizableController

/**
 * Base list screen that shows one set of PartialResult items in one of four views (plain list,
 * sectioned list, thumbnail grid, card grid) and keeps scrolling and highlighting in step across
 * them.
 */
abstract class CollectibleListFragment : RoboORMSherlockFragment(),
    MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {

    /**
     * Callback for when the linked header cell is pushed.
     */
    fun interface HeaderCellLinkListener {
        fun onHeaderCellLinkPushed(collectibleListFragment: CollectibleListFragment?)
    }

    private var collectibleListFragmentOptions: CollectibleListFragmentOptions? = null

    private var mCollectibles: List<PartialResult>? = null
    private var mSectionedCollectibles: List<List<PartialResult>>? = null
    private var mSectionTitles: List<String>? = null
    private var totalsText: CharSequence? = null

    private var mTotalsTextView: TextView? = null

    private var mViewMode: ViewMode? = null

    private var mListViewHeight = 0

    private lateinit var mListView: ListView

    private lateinit var mSectionedListView: PinnedHeaderListView

    var mThumbRecyclerView: RecyclerView? = null

    private lateinit var cardViewRecyclerView: RecyclerView

    private var mHeaderCellLinkListener: HeaderCellLinkListener? = null

    private lateinit var mListAdapter: CollectibleListAdapter
    private lateinit var mSectionedListAdapter: CollectibleSectionedListAdapter

    private var mCurrentThumbLayout: ThumbLayout? = null

    private var mCurrentlyShownListView: View? = null

    private var mBreadCrumbData: BreadCrumbData? = null

    private var highlightedResult: PartialResult? = null
    private var brieflyHighlightedResult: PartialResult? = null

    private lateinit var cardViewLayout: CardViewLayout

    private var bottomSystemBarMarginEnabled: Boolean = false

    /**
     * Holds an index requested through scrollToIndex while no view exists yet.
     */
    private var initialScrollTo: Int? = null

    /**
     * Positions are counted in items of mCollectibles; out-of-range indexes do nothing.
     */
    fun scrollToIndex(index: Int) {
        // Without a view the index is kept in initialScrollTo instead of being dropped.
        if (view == null) {
            initialScrollTo = index
            return
        }

        if (mCurrentlyShownListView == null) {
            return
        }
        if (index < 0 || index >= mCollectibles.orEmpty().size) {
            return
        }
        if (mCurrentlyShownListView == null) {
            return
        }

        var indexForScroll = index
        var offset = 0
        if (mCurrentlyShownListView === mSectionedListView) {
            var linearRunningIndex = index
            var sectionIndex = 0
            // Counts the section header rows up to and including the item's own section. Example:
            // sections of sizes 3 and 2 with index 4 give sectionIndex 2, so the row is 6 (headers
            // at rows 0 and 4).
            for (section in mSectionedCollectibles.orEmpty()) {
                sectionIndex++
                linearRunningIndex -= section.size
                if (linearRunningIndex < 0) {
                    break
                }
            }
            indexForScroll += sectionIndex
        }
        if (mCurrentlyShownListView === mSectionedListView) {
            // Offset is half the difference between the current height and mListViewHeight; it
            // stays 0 until the view has been laid out.
            if (mSectionedListView.height > 0) {
                offset = (mSectionedListView.height - mListViewHeight) / 2
            }
            if (regularListHeaderCells.size > 0) {
                // The sectioned list moves one position more than the plain list when header cells
                // are present.
                ++indexForScroll
                // X header rows added offset
                indexForScroll += regularListHeaderCells.size
            }
            val firstVisiblePosition = mSectionedListView.firstVisiblePosition
            val lastVisiblePosition = mSectionedListView.lastVisiblePosition
            // Scrolls only when the target row is outside the visible rows; the sectioned list
            // does so after a 200 ms delay.
            if (indexForScroll < firstVisiblePosition || indexForScroll > lastVisiblePosition) {
                mSectionedListView.postDelayed(
                    {
                        mSectionedListView.setSelectionFromTop(
                            indexForScroll,
                            offset
                        )
                    },
                    200
                )
            }
        } else if (mCurrentlyShownListView === mListView) {
            if (mListView.height > 0) {
                offset = (mListView.height - mListViewHeight) / 2
            }
            if (regularListHeaderCells.size > 0) {
                // X header rows added offset
                indexForScroll += regularListHeaderCells.size
            }
            val firstVisiblePosition = mListView.firstVisiblePosition
            val lastVisiblePosition = mListView.lastVisiblePosition
            if (indexForScroll < firstVisiblePosition || indexForScroll > lastVisiblePosition) {
                mListView.setSelectionFromTop(indexForScroll, offset)
            }
        } else if (mCurrentlyShownListView === mThumbRecyclerView) {
            // Thumbnails skip the visibility check and take the item index without section
            // adjustment.
            if (mCurrentThumbLayout != null) {
                // scroll to index no matter what
                mCurrentThumbLayout?.scrollCollectibleIndexToTop(indexForScroll)
            }
        } else if (mCurrentlyShownListView == cardViewRecyclerView) {
            // The card grid takes the raw item index, not the adjusted row.
            cardViewLayout.scrolCollectibleIndexToMiddle(index)
        }
    }

    /**
     * Same row arithmetic as scrollToIndex, but with no view nothing is remembered for later.
     */
    fun scrollToIndexIfNotVisible(index: Int) {
        if (mCurrentlyShownListView == null) {
            return
        }
        if (index < 0 || index >= mCollectibles.orEmpty().size) {
            return
        }
        if (mCurrentlyShownListView == null) {
            return
        }

        var indexForScroll = index
        var offset = 0
        if (mCurrentlyShownListView === mSectionedListView) {
            var linearRunningIndex = index
            var sectionIndex = 0
            for (section in mSectionedCollectibles.orEmpty()) {
                sectionIndex++
                linearRunningIndex -= section.size
                if (linearRunningIndex < 0) {
                    break
                }
            }
            indexForScroll += sectionIndex
        }
        if (mCurrentlyShownListView === mSectionedListView) {
            if (mSectionedListView.height > 0) {
                offset = (mSectionedListView.height - mListViewHeight) / 2
            }
            if (regularListHeaderCells.size > 0) {
                ++indexForScroll
                // X header rows added offset
                indexForScroll += regularListHeaderCells.size
            }
            if (indexForScroll >= mSectionedListView.firstVisiblePosition
                && indexForScroll <= mSectionedListView.lastVisiblePosition
            ) {
                return
            }
            mSectionedListView.setSelectionFromTop(indexForScroll, offset)
        } else if (mCurrentlyShownListView === mListView) {
            if (mListView.height > 0) {
                offset = (mListView.height - mListViewHeight) / 2
            }
            if (regularListHeaderCells.size > 0) {
                // X header rows added offset
                indexForScroll += regularListHeaderCells.size
            }
            if (indexForScroll >= mListView.firstVisiblePosition && indexForScroll <= mListView.lastVisiblePosition) {
                return
            }
            mListView.setSelectionFromTop(indexForScroll, offset)
        } else if (mCurrentlyShownListView === mThumbRecyclerView) {
            if (mThumbRecyclerView!!.height > 0) {
                offset = (mThumbRecyclerView!!.height - mListViewHeight) / 2
            }
            if (mCurrentThumbLayout != null) {
                // scroll to index no matter what
                mCurrentThumbLayout?.scrollCollectibleIndexToTop(indexForScroll)
            }
        } else if (mCurrentlyShownListView == cardViewRecyclerView) {
            val firstVisiblePosition = cardViewLayout.firstVisiblePosition
            val lastVisiblePosition = cardViewLayout.lastVisiblePosition

            // The card grid scrolls only when the item is off screen, and it does so in a posted
            // call.
            if (firstVisiblePosition <= indexForScroll && indexForScroll <= lastVisiblePosition) {
                return
            }
            cardViewRecyclerView
                .post {
                    cardViewLayout.scrolCollectibleIndexToMiddle(
                        index
                    )
                }
        }
    }

    /**
     * Resets all four views, not only the one shown, so switching view mode later starts at the
     * top.
     */
    fun scrollToTop() {
        if (view == null) {
            return
        }

        mSectionedListView.post { mSectionedListView.setSelectionFromTop(0, 0) }
        mListView.post { mListView.setSelectionFromTop(0, 0) }
        mThumbRecyclerView?.post { mCurrentThumbLayout!!.scrollCollectibleIndexToTop(0) }
        cardViewRecyclerView.post { cardViewLayout.smoothScrollToPosition(0) }
    }

    /**
     * mListAdapter and mSectionedListAdapter are lateinit and are used without a check, so this
     * must run only after they are assigned; only cardViewLayout is guarded.
     */
    open fun setCollectibles(collectibles: List<PartialResult>?, sectionedCollectibles: List<List<PartialResult>>?, sectionTitles: List<String>?, header: String?, linkHeader: Boolean, totals: CharSequence?, folder: Folder?, step: NavigationStep?) {
        collectibleListFragmentOptions = getCollectibleListFragmentOptions()
        mCollectibles = collectibles
        mSectionedCollectibles = sectionedCollectibles
        mSectionTitles = sectionTitles
        totalsText = totals
        mTotalsTextView?.text = totals
        setListHeaderViewText(header, linkHeader)
        if (this::cardViewLayout.isInitialized) {
            cardViewLayout.recomputeSpanCount()
            cardViewLayout.reloadData()
        }

        // Reapplies the current view mode to the new data before the adapters are notified.
        setViewMode(mViewMode, false)

        mCurrentThumbLayout?.updateWithCollectibles(
            mSectionedCollectibles ?: emptyList(),
            mCollectibles ?: emptyList()
        )

        mListAdapter.notifyDataSetChanged()
        mSectionedListAdapter.notifyDataSetChanged()

        mCurrentThumbLayout?.notifyDataSetChanged()
    }

    private var _topBarTextViewText: CharSequence? = ""
    fun setBreadCrumbData(data: BreadCrumbData) {
        mBreadCrumbData = data
        // Clears the cached top-bar text so that refreshTopBar rebuilds it from the new crumbs.
        _topBarTextViewText = ""
        refreshTopBar()
    }

    fun setBottomSystemBarMarginEnabled(bottomSystemBarMarginEnabled: Boolean) {
        this.bottomSystemBarMarginEnabled = bottomSystemBarMarginEnabled
    }

    /**
     * The value is kept even without a view; visible cells update only once a view exists.
     */
    fun setHighlightedResult(highlightedResult: PartialResult?) {
        this.highlightedResult = highlightedResult

        if (view == null) {
            return
        }

        updateHighlightForAllVisibleCells()
    }

    fun setHeaderCellLinkListener(listener: HeaderCellLinkListener?) {
        mHeaderCellLinkListener = listener
    }

    /**
     * Only stores the result; no cells are redrawn here.
     */
    fun setBrieflyHighlightedResult(result: PartialResult?) {
        brieflyHighlightedResult = result
    }
}
