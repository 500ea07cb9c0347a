package com.renvinia.android.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.R
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.ListTopBar
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.main.OnScrollListener
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.ResizableController
import com.google.android.material.slider.Slider
import org.koin.android.ext.android.inject
import java.util.BitSet

abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {
    open class CollectibleListFragmentOptions(val sortOption: SortOption<*>)

    interface HeaderCellLinkListener {
        fun onHeaderCellLinkPushed(fragment: CollectibleListFragment)
    }

    interface OnCollectiblePickListener {
        fun onPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, index: Int)
        fun onLongPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, index: Int)
        fun onSelectionPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, index: Int)
        fun getNumberOfHorizontalThumbs(): Int
        fun didSetNumberOfHorizontalThumbs(numberOfHorizontal: Int)
    }

    interface SelectionModeListener {
        fun selectAllButtonPushed(fragment: CollectibleListFragment)
        fun menuButtonPushed(fragment: CollectibleListFragment, button: Button)
    }

    private var brieflyHighlightedResult: PartialResult? = null

    interface PartialResultLoadNoCoverListener {
        fun partialResultHasNoCover(result: PartialResult)
    }

    companion object {
        private const val LIST_VIEWTYPE_COLLECTIBLE = 0
        private const val LIST_VIEWTYPE_ALL_COLLECTIBLES = LIST_VIEWTYPE_COLLECTIBLE + 1
        /**
         * HEADER shares value 1 with ALL_COLLECTIBLES, so the list view types are COLLECTIBLE 0,
         * ALL_COLLECTIBLES/HEADER 1 and TOTALS 2.
         */
        private const val LIST_VIEWTYPE_HEADER = LIST_VIEWTYPE_ALL_COLLECTIBLES
        private const val LIST_VIEWTYPE_TOTALS = LIST_VIEWTYPE_HEADER + 1

        /**
         * Thumb view types: slider 0, image 1.
         */
        private const val VIEWTYPE_THUMB_SLIDER = 0
        private const val VIEWTYPE_THUMB_IMAGE = VIEWTYPE_THUMB_SLIDER + 1

        /**
         * Card view types: header 0, cell 1, totals 2.
         */
        private const val VIEWTYPE_CARD_HEADER = 0
        private const val VIEWTYPE_CARD_CELL = VIEWTYPE_CARD_HEADER + 1
        private const val VIEWTYPE_CARD_TOTALS = VIEWTYPE_CARD_CELL + 1

        private const val THUMB_COVER_MIN_SIZE_DP = 55
    }

    private val database: Database by inject()
    internal val mPrefs: Prefs by inject()
    private val filePathHelper: FilePathHelper by inject()

    private var mViewMode: ViewMode? = null

    private var mHeaderCellLinkListener: HeaderCellLinkListener? = null
    var collectibleListFragmentOptions: CollectibleListFragmentOptions? = null
        /**
         * Options can be assigned only from within this module, but read from anywhere.
         */
        internal set
    protected var mBreadCrumbData: BreadCrumbData? = null

    private var scrollListener: OnScrollListener? = null
    protected var mListView: ListView? = null
        private set
    private var mCollectibles: List<PartialResult>? = null
    private var mSectionTitles: List<String>? = null
    private var mSectionedCollectibles: List<List<PartialResult>>? = null
    private var resultToHighlightBriefly: PartialResult? = null
    private var highlightedResult: PartialResult? = null

    protected var onCollectiblePickedListener: OnCollectiblePickListener? = null
    private var mSelectionModeListener: SelectionModeListener? = null
    private var partialResultLoadNoCoverListener: PartialResultLoadNoCoverListener? = null
    private var mListTopBarListener: ListTopBarListener? = null

    private var mListViewHeight: Int = 0
    private var mGridViewHeight: Int = 0
    private var mDesiredNumberOfThumbs: Int = 0
    private var initialScrollTo: Int? = null

    private var mTopBar: ListTopBar? = null
    var mTopBarChangeViewButtonVisible = false
    var mTopBarSortingButtonVisible = false
    private var mTopBarFolderButtonVisible = false
    private var topBarJumpToButtonVisible = false
    private var mTopBarFolderText: String? = null
    private var _topBarTextViewText: CharSequence? = null
    private var mTopBarFolderCountText: String? = null
    var mTopBarBackButtonVisible = false

    private var selectionBitSet: BitSet = BitSet()
    lateinit var mThumbRecyclerView: RecyclerView
    private var cardViewRecyclerView: RecyclerView? = null
    private var cardViewLayout: CardViewLayout? = null
    private var mCurrentThumbLayout: ThumbLayout? = null
    private val mThumbLayoutGreedo = ThumbLayoutGreedo()
    private var mCurrentlyShownListView: View? = null
    private var mFrameLayout: FrameLayout? = null
    private var mSectionedListView: PinnedHeaderListView? = null
    private var mLayout: MainLayoutActivity.Layout? = null

    private var mHeaderCell: LinearLayout? = null
    private var mHeaderCellTextView: TextView? = null
    private var mHeaderCellLinkTextView: TextView? = null
    private var mHeaderSectionCell: FrameLayout? = null
    private var mHeaderText: String? = null
    private var mShowHeaderLink = false

    private var mTotalsCell: View? = null
    private var mTotalsTextView: TextView? = null
    private var totalsText: CharSequence? = null

    private var mSelectionBottomBar: LinearLayout? = null
    private var mSelectAllButton: Button? = null
    private var selectMenuButton: Button? = null
    private var mNumSelectedTextView: TextView? = null

    private var slider: Slider? = null
    private var tabletAddAnchor: View? = null
    private var tabletSyncAnchor: View? = null
    private var toggleThumbLayoutImageButton: ImageButton? = null

    private var bottomSystemBarMarginEnabled = true

    private var showHighlightedCells: Boolean = false

    private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
    }

    private val listViewScrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        }
    }

    private val mSectionedListAdapter = object : SectionedListAdapter() {
        override lateinit var sections: List<MySection>

        override fun getSectionsCount(): Int {
            // The sectioned adapter reads mSectionedCollectibles without a null check, so it must
            // be set before the adapter is queried.
            return mSectionedCollectibles!!.size
        }

        override fun getItemsCountInSection(section: Int): Int {
            return mSectionedCollectibles!![section].size
        }

        override fun getSectionCountAndPositions(): List<MySection> {
            var tmpPosition = 0
            val tmpSections = ArrayList<MySection>()

            for (i in mSectionedCollectibles!!.indices) {
                // Each section starts at the running total of the preceding section sizes, e.g.
                // sections of 3 and 2 results give MySection(0, 1) and MySection(3, 4).
                tmpSections.add(MySection(tmpPosition, tmpPosition + 1))
                val offSet = getItemsCountInSection(i)
                tmpPosition += offSet
            }

            return tmpSections
        }

        override val alphabet: String
            get() {
                val sb = StringBuilder()
                for (section in mSectionedCollectibles!!) {
                    // One index character is taken from the first result of each section, so every
                    // section must hold at least one result or this throws.
                    sb.append(PartialResult.getIndexChar(section[0]))
                }
                return sb.toString()
            }

        override val extraLeftMarginPixels: Int
            get() = extraLeftLeftMarginPixels

        override fun onGetPreviousIndexChar(): String? {
            // Returns the jump-to control's current index text, or null when there is no control
            // or its text is empty.
            val jumpToControl = mJumpToControl
            if (jumpToControl != null) {
                val indexTextView = jumpToControl.findViewById(R.id.jump_to_index_text_view) as TextView
                if (indexTextView != null && indexTextView.text.length > 0) return indexTextView.text.toString()
            }
            return null
        }

        inner class MySection(pos: Int, inc: Int) : SectionedListAdapter.Section(pos, inc) {

            override fun getIndexChar(): Char? {
                val sectionPosition = sectionPosition
                // Positions outside the sectioned data yield no index character instead of
                // throwing.
                if (sectionPosition >= 0 && sectionPosition < mSectionedCollectibles!!.size) {
                    return PartialResult.getIndexChar(mSectionedCollectibles!![sectionPosition][0])
                }

                return null
            }
        }
    }

    private val mListAdapter = object : ManualContextMenuAdapter() {
        override fun getCount(): Int {
            if (showTotals()) {
                // One extra row is added after the last collectible to hold the totals cell, e.g.
                // 10 results give a count of 11.
                return mCollectibles!!.size + 1
            }
            return mCollectibles!!.size
        }

        override fun getItem(position: Int): Any? {
            // Rows are resolved by position against mCollectibles, so no item object is exposed
            // here and the id is simply the position.
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getViewTypeCount(): Int {
            // ListView requires every getItemViewType result to be below this count; TOTALS is 2,
            // so the count has to be at least 3.
            return 3
        }

        override fun getItemViewType(position: Int): Int {
            // The totals row is always the final position, which equals the collectible count
            // since rows start at 0.
            if (showTotals() && position == mCollectibles!!.size) {
                return LIST_VIEWTYPE_TOTALS
            }
            return LIST_VIEWTYPE_COLLECTIBLE

        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getViewForPosition(position, convertView, parent)
        }

        fun getViewForPosition(position: Int, convertView: View?, parent: ViewGroup): View {
            // Positions below the collectible count are result rows; the position equal to the
            // count is the totals row.
            if (position < mCollectibles!!.size) {
                // ListView recycles views per view type, so a convertView reaching this branch was
                // built for a collectible row and the cast holds.
                var rowListView: CollectiblePartialResultRowListView? = convertView as CollectiblePartialResultRowListView?

                if (rowListView == null) {
                    rowListView = CollectiblePartialResultRowListView(activity)
                }

                val activity = activity as MainLayoutActivity

                val numberOfVerticalRows = activity.numberOfVerticalRows
                rowListView.setData(mCollectibles, position, database)
                rowListView.numberOfVerticalRows = numberOfVerticalRows
                rowListView.font = activity.font

                // In selection mode every row is checkable and its checked state comes from the
                // selection, not from the ListView's own checked position.
                if (this@CollectibleListFragment.isInSelectionMode) {
                    rowListView.isCheckable = true
                    rowListView.resource = R.drawable.context_menu_button
                    rowListView.isChecked = isRowSelected(position)
                } else {
                    // Outside selection mode the Ipad layout never shows a row as checkable or
                    // checked; other layouts mirror the ListView's checked item.
                    rowListView.isCheckable = mLayout !== MainLayoutActivity.Layout.Ipad
                    rowListView.isChecked = false
                    rowListView.isChecked = mLayout !== MainLayoutActivity.Layout.Ipad && position == mListView!!.checkedItemPosition
                    rowListView.resource = 0
                }
                rowListView.setBackgroudState(true)
                return rowListView
            }
            if (position == mCollectibles!!.size) {
                // The totals cell is inflated once and cached, so its text is applied only on that
                // first inflation.
                if (mTotalsCell == null) {
                    mTotalsCell = LayoutInflater.from(activity).inflate(R.layout.collection_totals, null)
                    mTotalsTextView = mTotalsCell?.findViewById(R.id.collection_totals_text_view) as TextView?
                    mTotalsTextView?.text = totalsText
                    font?.applyFont(mTotalsCell)
                }
                return mTotalsCell!!
            }
            return convertView!!
        }
    }

    internal var mInSelectionMode = false
}
