package com.renvinia.android.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.IListViewItem
import com.renvinia.android.main.ListTopBar
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.main.OnScrollListener
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.google.android.material.slider.Slider
import org.koin.android.ext.android.inject

import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList

import java.util.ArrayList
import java.util.BitSet
import java.util.Objects

@Suppress("PropertyName")
abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {
    private val mPrefs by inject<Prefs>()
    private val database by inject<Database>()

    var bottomSystemBarMarginEnabled = false

    private lateinit var mSectionedListView: PinnedHeaderListView

    private lateinit var mListView: ListView
    var mCurrentlyShownListView: View? = null
        private set

    var mHeaderCell: LinearLayout? = null
        private set

    var mHeaderCellTextView: TextView? = null
        private set
    var mHeaderCellLinkTextView: TextView? = null
        private set
    var mTotalsTextView: TextView? = null
        private set

    var mHeaderSectionCell: FrameLayout? = null
        private set
    var mTotalsCell: View? = null
        private set

    var mHeaderCellLinkListener: HeaderCellLinkListener? = null

    var mHeaderText: String? = null
        private set
    var mShowHeaderLink = false
        private set

    private var mListTopBarListener: ListTopBarListener? = null
    private var mTopBar: ListTopBar? = null

    private lateinit var cardViewRecyclerView: RecyclerView
    private lateinit var cardViewLayout: CardViewLayout

    lateinit var mThumbRecyclerView: RecyclerView
    private var mCurrentThumbLayout: ThumbLayout? = null

    var mLayout: MainLayoutActivity.Layout? = null
        private set

    var mViewMode: ViewMode? = null
        private set

    private val mThumbLayoutGreedo = ThumbLayoutGreedo()

    /**
     * Forwards every call to mListAdapter so both list views show the same rows. Each is a
     * separate adapter with its own observers, so notifyDataSetChanged must go to the one attached
     * to the shown view.
     */
    private val mSectionedListAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return mListAdapter.count
        }

        override fun getItem(position: Int): Any? {
            return mListAdapter.getItem(position)
        }

        override fun getItemId(position: Int): Long {
            return mListAdapter.getItemId(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return mListAdapter.getView(position, convertView, parent)
        }

        override fun isEnabled(position: Int): Boolean {
            return mListAdapter.isEnabled(position)
        }
    }

    private val mListAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            // With no collectibles the list still reports one row: a placeholder that says the
            // list is empty. A null list counts the same as an empty one.
            val collectibles = mCollectibles
            return if (!collectibles.isNullOrEmpty()) {
                collectibles.size
            } else {
                1
            }
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val collectibles = mCollectibles
            if (collectibles.isNullOrEmpty()) {
                // The placeholder is inflated fresh each time and ignores convertView. It is not
                // an IListViewItem, so it is never reused for a collectible row either.
                return LayoutInflater.from(parent.context).inflate(R.layout.mail_list_row_no_movies, parent, false)
            }

            // Only reuse rows that can show a collectible
            val view = if (convertView is IListViewItem) {
                convertView
            } else {
                LayoutInflater.from(parent.context).inflate(R.layout.mail_list_row_v3, parent, false)
            }
            (view as? IListViewItem)?.setPartialResults(collectibles[position])
            return view
        }

        // Rows are clickable only when real collectibles are shown, so the single empty-list
        // placeholder never reaches the pick listeners.
        override fun isEnabled(position: Int): Boolean {
            return !mCollectibles.isNullOrEmpty()
        }
    }

    var mCollectibles: List<out PartialResult>? = null
        private set

    var mSectionTitles: List<String>? = null
        private set

    var mInSelectionMode = false
        private set

    var selectionBitSet: BitSet? = null
        private set

    private lateinit var mSelectionBottomBar: LinearLayout

    lateinit var selectMenuButton: Button
        private set

    var toggleThumbLayoutImageButton: ImageButton? = null
        private set

    var scrollListener: OnScrollListener? = null
        private set

    var onCollectiblePickedListener: OnCollectiblePickListener? = null
    var partialResultLoadNoCoverListener: PartialResultLoadNoCoverListener? = null

    var highlightedResult: PartialResult? = null
    var brieflyHighlightedResult: PartialResult? = null
    var resultToHighlightBriefly: PartialResult? = null

    var showHighlightedCells = false

    private var initialScrollTo: Int? = null

    var slider: Slider? = null
        private set

    var topBarJumpToButtonVisible = false
        private set

    /**
     * Interface to implemented by a 'parent' to get click events
     */
    interface OnCollectiblePickListener {
        val numberOfHorizontalThumbs: Int
        fun didSetNumberOfHorizontalThumbs(number: Int)

        fun onPick(collectibleListFragment: CollectibleListFragment, collectibles: List<out PartialResult>, position: Int)
        fun onLongPick(collectibleListFragment: CollectibleListFragment, collectibles: List<out PartialResult>, position: Int)
        fun onSelectionPick(collectibleListFragment: CollectibleListFragment, collectibles: List<out PartialResult>, position: Int)
    }

    interface PartialResultLoadNoCoverListener {
        fun partialResultHasNoCover(result: PartialResult)
    }

    interface HeaderCellLinkListener {
        fun onHeaderCellLinkPushed(fragment: CollectibleListFragment)
    }

    /**
     * Redraws only when the updated result is bound to a cell that is currently on screen.
     * Off-screen rows pick up the new cover when they are next bound. The search stops at the
     * first matching cell.
     */
    fun didUpdateCoverForPartialResult(result: PartialResult) {
        if (CLZApplication.DEBUG) Log.d("update", "ID updated: " + result.id)

        if (mCurrentlyShownListView == mSectionedListView) {
            for (child in mSectionedListView) {
                when {
                    (child is IListViewItem) -> {
                        val viewItem = child as IListViewItem
                        val cellPartialResult = viewItem.currentPartialResult
                        if (cellPartialResult != null && cellPartialResult.id == result.id) {
                            mSectionedListAdapter.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        } else if (mCurrentlyShownListView == mListView) {
            for (child in mListView) {
                when {
                    (child is IListViewItem) -> {
                        val viewItem = child as IListViewItem
                        val cellPartialResult = viewItem.currentPartialResult
                        if (cellPartialResult != null && cellPartialResult.id == result.id) {
                            mListAdapter.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        } else if (mCurrentlyShownListView == cardViewRecyclerView) {
            // Recycler views refresh just the one matching position rather than the whole data
            // set.
            val cardViewHolder = cardViewLayout.boundViewHolders.find {
                val boundPartialResult = it.boundPartialResult
                return@find boundPartialResult != null && boundPartialResult.id == result.id
            }
            if (cardViewHolder != null) {
                val adapterPosition = cardViewRecyclerView.getChildAdapterPosition(cardViewHolder.itemView)
                cardViewLayout.notifyItemChanged(adapterPosition)
            }
        } else if (mCurrentlyShownListView == mThumbRecyclerView) {
            val boundViewHolder = mCurrentThumbLayout?.boundViewHolders?.find {
                val boundPartialResult = it.boundPartialResult
                return@find boundPartialResult != null && boundPartialResult.id == result.id
            }
            if (boundViewHolder != null) {
                val adapterPosition = mThumbRecyclerView.getChildAdapterPosition(boundViewHolder.itemView)
                mCurrentThumbLayout?.notiftItemChanged(adapterPosition)
            }
        }
    }

    override fun getAllCollectibles(): TIntList {
        val collectibles = TIntArrayList()
        // Requires mCollectibles to be set; a null list throws here.
        for (i in mCollectibles!!.indices) {
            collectibles.add(mCollectibles!![i].id)
        }
        return collectibles
    }

    /**
     * Bit i of selectionBitSet stands for mCollectibles[i]. Bits at or past the list size are
     * ignored. A null bit set yields an empty list.
     */
    override fun getSelectedCollectibles(): TIntList {
        val collectibles = TIntArrayList()
        selectionBitSet?.let { bitSet ->
            for (i in mCollectibles!!.indices) {
                if (bitSet[i]) collectibles.add(mCollectibles!![i].id)
            }
        }
        return collectibles
    }

    override fun getNumSelected(): Int {
        val localBitSet = selectionBitSet
        // No bit set means nothing is selected, so the count is 0.
        return localBitSet?.cardinality() ?: 0
    }

    fun getCollectibles(): List<PartialResult>? {
        return mCollectibles
    }

    open inner class SliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val slider: Slider = itemView.findViewById<View>(R.id.slider) as Slider
        val totalsTextView: TextView = itemView.findViewById<View>(R.id.totalsTextView) as TextView
    }

    open fun getNewSliderViewHolder(parent: ViewGroup): SliderViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.thumbview_scroller, parent, false)
        view.tag = -999
        return SliderViewHolder(view)
    }

    open fun getTotalsCell(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.mail_list_header_totalscell, parent, false)
    }

    open class CollectibleListFragmentOptions(val sortOption: SortOption<*>)

    open fun getCollectibleListFragmentOptions(): CollectibleListFragmentOptions {
        val subCollectionBase = database.helper.nonSuspendGetSubCollections().firstOrNull {
            it.hash == mPrefs.currentCollectionHash
        }

        /**
         * When no sub-collection matches the current collection hash, type 0 is used.
         */
        val type = subCollectionBase?.collectionTypeId ?: 0

        /**
         * Throws a NullPointerException if no sort option config is saved for this type, rather
         * than building options without a sort.
         */
        val sortOption = Objects.requireNonNull(mPrefs.getSavedSortOptionConfig(type))
        return CollectibleListFragmentOptions(sortOption)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        mTopBar?.invalidate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both thumb layouts are detached, the greedo one even when it is not the current layout.
        mThumbLayoutGreedo.deattachFromRecyclerView()
        mCurrentThumbLayout?.deattachFromRecyclerView()
        cardViewLayout.detachRecyclerView(cardViewRecyclerView)
    }

    override fun onResume() {
        super.onResume()
        setListHeaderViewText(mHeaderText, mShowHeaderLink)

        // initialScrollTo is a one-shot request consumed on the first resume.
        val scrollTo = initialScrollTo
        if (scrollTo != null) {
            // Scroll once the shown list has been laid out
            mCurrentlyShownListView?.post {
                when (val shownView = mCurrentlyShownListView) {
                    is ListView -> shownView.setSelection(scrollTo)
                    is RecyclerView -> shownView.scrollToPosition(scrollTo)
                }
            }
            // Cleared right away, so later resumes do not scroll again. If no list view is shown
            // yet, the request is dropped.
            initialScrollTo = null
        }
    }

    override fun onListTopBarBackButtonPushed() {
        mListTopBarListener?.onListTopBarBackButtonPushed()
    }

    override fun onListTopBarChangeViewButtonPushed(view: View) {
        mListTopBarListener?.onListTopBarChangeViewButtonPushed(view)
    }

    override fun onListTopBarFolderButtonPushed() {
        mListTopBarListener?.onListTopBarFolderButtonPushed()
    }

    override fun onListTopBarJumpToButtonPushed() {
        mListTopBarListener?.onListTopBarJumpToButtonPushed()
    }

    override fun onListTopBarSortButtonPushed() {
        mListTopBarListener?.onListTopBarSortButtonPushed()
    }

    override fun onListTopBarViewModeChanged(mode: ViewMode) {
        mListTopBarListener?.onListTopBarViewModeChanged(mode)
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Number of 55dp thumbs that fit across the thumb view. It is 0 without a view, or while the
     * recycler has width 0. Example: 1080 px wide at density 3 gives 1080 / 165 = 6 thumbs, with
     * integer division.
     */
    val maxThumbsForCurrentWidth: Int
        get() {
            view ?: return 0

            val totalWidth = mThumbRecyclerView.width
            return totalWidth / CLZUtils.convertDpToPixel(55)
        }

    /**
     * Order is header cell first, then totals. The header cell is added only for non-empty header
     * text. Both cells must already exist when their condition holds, or the !! throws.
     */
    fun getRegularListHeaderCells(): List<View> {
        val cells: MutableList<View> = ArrayList()

        if (!TextUtils.isEmpty(mHeaderText)) {
            cells.add(mHeaderCell!!)
        }

        if (showTotals()) {
            cells.add(mTotalsCell!!)
        }

        return cells
    }

    /**
     * Refreshes the two list adapters and the card layout; the thumb layouts are not reloaded
     * here.
     */
    fun headerViewTextChanged() {
        mSectionedListAdapter.notifyDataSetChanged()
        mListAdapter.notifyDataSetChanged()

        cardViewLayout.reloadData()
    }

    override fun hideSelectionBottomBar() {
        // The bottom bar belongs to the view hierarchy, so without a view this does nothing.
        if (view == null) {
            return
        }

        mSelectionBottomBar.visibility = View.GONE
    }

    override fun getMinimumSizeDp(): Size {
        return Size(200, 200)
    }

    override fun getResizableView(): View {
        // Throws IllegalStateException when the fragment has no view.
        return requireView()
    }

}
