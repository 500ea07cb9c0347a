package com.renvinia.android.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.ListTopBar
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import java.util.BitSet

abstract class CollectibleListFragment() : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {
  var onCollectiblePickedListener: OnCollectiblePickListener? = null
  var mHeaderCellLinkListener: HeaderCellLinkListener? = null
  var mCollectibles: List<PartialResult>? = null
  private var mSectionedCollectibles: List<List<PartialResult>>? = null
  abstract val mPrefs: Prefs
  private var mViewMode : ViewMode = ViewMode.LIST
  private var mLayout : MainLayoutActivity.Layout? = null
  private var mCurrentlyShownListView : View? = null
  private var mListViewHeight = 0
  private var mGridViewHeight = 0
  var mInSelectionMode = false
    private set
  private var mCurrentThumbLayout : ThumbLayout? = null
  private var mDesiredNumberOfThumbs = 0
  var selectionBitSet : BitSet? = null
  private lateinit var mFrameLayout : FrameLayout
  private lateinit var mListView : ListView
  private lateinit var mSectionedListView: com.renvinia.android.util.PinnedHeaderListView
  private lateinit var mThumbLayoutGreedo : ThumbLayoutGreedo
  private var showHighlightedCells = true
  private lateinit var tabletAddAnchor: View
  private lateinit var tabletSyncAnchor: View
  lateinit var selectMenuButton: Button
  private var mTopBar: ListTopBar? = null
  private var mHeaderSectionCell: FrameLayout? = null
  private var mHeaderCell: LinearLayout? = null
  private var mHeaderCellTextView: TextView? = null
  private var mHeaderCellLinkTextView: TextView? = null
  private lateinit var cardViewLayout: CardViewLayout;
  private lateinit var cardViewRecyclerView: RecyclerView
  /**
   * Whichever RecyclerView changes scroll state is recorded as the view currently on screen.
   */
  private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      mCurrentlyShownListView = recyclerView
    }
  }
  /**
   * Both list views share this listener, so the last scrolled list becomes
   * mCurrentlyShownListView.
   */
  private val listViewScrollListener = object : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
      mCurrentlyShownListView = view as ViewGroup?
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }
  }
  private var mTotalsCell: View? = null
  private var mTotalsTextView: TextView? = null
  private var totalsText: CharSequence? = null
  private lateinit var mSelectionBottomBar: LinearLayout
  private lateinit var mSelectAllButton: Button
  private lateinit var mNumSelectedTextView: TextView
  private lateinit var mSectionedListAdapter: CollectibleSectionedListAdapter

  abstract val mListAdapter: CollectibleListAdapter

  @SuppressLint("CutPasteId")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mFrameLayout = view.findViewById(R.id.collectiblelistfragment_framelayout)
    mThumbRecyclerView = view.findViewById(R.id.collectiblelistfragment_gridview)
    mSectionedListView = view.findViewById(R.id.collectiblelistfragment_sectionedlistview)
    mListView = view.findViewById(R.id.collectiblelistfragment_listview)
    tabletAddAnchor = view.findViewById(R.id.tablet_add_anchor)
    tabletSyncAnchor = view.findViewById(R.id.tablet_sync_anchor)
    mTopBar = view.findViewById(R.id.topBarFragment)
    mTopBar?.listTopBarListener = this
    refreshTopBar()
    val layout: ViewGroup = view as ViewGroup
    mTotalsCell = getTotalsCell(layout)
    // getTotalsCell must return a view here. Text set on totalsText before the view existed is
    // applied on the next line.
    mTotalsTextView = mTotalsCell!!.findViewById(R.id.totalsTextView)
    mTotalsTextView?.text = totalsText;

    val inflater = LayoutInflater.from(layout.context)

    // With a null root the header is inflated detached, so it can be added to a list later.
    mHeaderCell = inflater.inflate(R.layout.list_headerview, null, false) as LinearLayout
    mHeaderCellTextView = mHeaderCell!!.findViewById(R.id.list_headerview_text)
    mHeaderCellLinkTextView = mHeaderCell!!.findViewById(R.id.list_headerview_link)

    val spannableString = SpannableString("Find missing comics");
    val clickableSpan: ClickableSpan = object : ClickableSpan() {
      override fun onClick(textView: View) {
        if (mHeaderCellLinkListener != null) {
          mHeaderCellLinkListener!!.onHeaderCellLinkPushed(this@CollectibleListFragment);
        }
      }
    }
    // The span covers the whole text, so a tap anywhere on the link text fires the listener.
    spannableString.setSpan(clickableSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    mHeaderCellLinkTextView?.text = spannableString
    // A ClickableSpan only receives taps when the TextView has LinkMovementMethod.
    mHeaderCellLinkTextView?.movementMethod = LinkMovementMethod.getInstance()

    mHeaderSectionCell = FrameLayout(layout.context)

    // RECYCLE VIEW
    cardViewLayout = getNewCardViewLayout(layout.context);
    cardViewRecyclerView = view.findViewById(R.id.cardViewRecyclerView)
    // Keep at most 16 recycled views of view type 1 in each pool
    cardViewRecyclerView.recycledViewPool.setMaxRecycledViews(1, 16)

    mThumbRecyclerView.recycledViewPool.setMaxRecycledViews(1, 16)

    val color1 = layout.context.getColor(R.color.textColorSecondary)
    val color2 = layout.context.getColor(R.color.colorPrimary)

    RFastScroller(cardViewRecyclerView, color1, color2)
    cardViewLayout.attachToRecyclerView(cardViewRecyclerView)
    mSelectionBottomBar = view.findViewById(R.id.selectionBottomBar)
    mSelectAllButton = view.findViewById(R.id.selectAllButton)
    mNumSelectedTextView = view.findViewById(R.id.numSelectedTextView)
    selectMenuButton = view.findViewById(R.id.selectionMenuButton)
    // Setup all thumb layout types, not just the preferred.
    thumbLayoutGrid.initialize()
    mThumbLayoutGreedo.initialize()
    // Any saved style other than GRID uses the greedo layout. Both were initialized above, so a
    // later switch finds either one ready.
    val thumbLayout = if (mPrefs.thumbnailViewLayoutStyle === ThumbViewLayoutStyle.GRID) thumbLayoutGrid else mThumbLayoutGreedo
    mCurrentThumbLayout = thumbLayout
    mCurrentThumbLayout?.attachToRecyclerView()
    updateDesiredNumberOfThumbs()
    hideSelectionBottomBar()
    mSelectAllButton.setOnClickListener { onSelectAllButtonClicked() }
    selectMenuButton.setOnClickListener { onSelectMenuButtonClicked() }
    mSectionedListView.setOnScrollListener(listViewScrollListener)
    mListView.setOnScrollListener(listViewScrollListener)
    mThumbRecyclerView.setOnScrollListener(recyclerViewScrollListener)
    cardViewRecyclerView.setOnScrollListener(recyclerViewScrollListener)
    refreshTopBar()
    mSectionedListView.clipToPadding = false
    // The bottom system inset is added to the padding so the last rows can scroll clear of the
    // navigation bar. clipToPadding = false still lets rows draw inside that padding while
    // scrolling.
    doOnApplyWindowInsetsPadding(mSectionedListView) { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    mListView.clipToPadding = false
    doOnApplyWindowInsetsPadding(mListView) { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    mThumbRecyclerView.clipToPadding = false
    doOnApplyWindowInsetsPadding(mThumbRecyclerView) { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    cardViewRecyclerView.clipToPadding = false
    doOnApplyWindowInsetsPadding(cardViewRecyclerView) { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    // The selection bar gets the same bottom inset so its buttons stay above the navigation bar.
    doOnApplyWindowInsetsPadding(mSelectionBottomBar) { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    val sherlockFragmentActivity = activity
    val filterHeaderView = TextView(sherlockFragmentActivity)
    filterHeaderView.text = ""
    // Rows are highlighted in every layout except ONE_PANEL, including while mLayout is still
    // null.
    showHighlightedCells = mLayout != MainLayoutActivity.Layout.ONE_PANEL
    mListView.isFastScrollEnabled = true
    mListView.adapter = mListAdapter
    mListView.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
        // List positions count the header cells first, so subtracting them gives the index into
        // mCollectibles. A tap on a header gives a negative index and is ignored.
        val index = position - getRegularListHeaderCells().size
        if (index < 0) {
          return
        }
        if (!mInSelectionMode) {
          // The adapter is updated before the pick is reported, so a listener that reads the
          // selection sees the current state.
          mListAdapter.updateSelection()
          if (mCollectibles != null) {
            onCollectiblePickedListener?.onPick(this@CollectibleListFragment, mCollectibles!!, index)
          }
          // A null mCollectibles passes null here, which clears the highlight.
          setHighlightedResult(mCollectibles?.get(index))
        } else {
          // The bit set is created on first use, sized to the current collectibles (0 when null).
          // A BitSet grows on demand, so the size is only a starting capacity.
          if (selectionBitSet == null) {
            selectionBitSet = BitSet(if (mCollectibles == null) 0 else mCollectibles!!.size)
          }
          selectionBitSet?.flip(index)
          mListAdapter.notifyDataSetChanged()
          if (mCollectibles != null) {
            onCollectiblePickedListener?.onSelectionPick(this@CollectibleListFragment, mCollectibles!!, index)
          }
        }
      }
    }
    mListView.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
      override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        val index = position - getRegularListHeaderCells().size
        if (index >= 0) {
          mListAdapter.updateSelection()
          mListAdapter.notifyDataSetChanged()
          if (selectionBitSet == null) {
            selectionBitSet = BitSet(if (mCollectibles == null) 0 else mCollectibles!!.size)
          }
          // flip() toggles, so a long press on a row already set in the bit set clears it.
          selectionBitSet?.flip(index)
          if (mCollectibles != null) {
            onCollectiblePickedListener?.onLongPick(this@CollectibleListFragment, mCollectibles!!, index)
          }
        }
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true
      }
    }
    // SECTIONED
    mSectionedListView.isFastScrollEnabled = true
    mSectionedListView.adapter = mSectionedListAdapter
    mSectionedListView.onItemClickListener = object : com.renvinia.android.util.PinnedHeaderListView.OnItemClickListener {
      override fun onSectionClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {}
      override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, row: Int, id: Long) {
        var position = position
        // The sectioned list takes off at most one header row, however many header cells exist.
        // Taps on that header row are ignored.
        if (getRegularListHeaderCells().size > 0) {
          position -= 1
        }
        if (position < 0) {
          return
        }
        if (!mInSelectionMode) {
          mSectionedListAdapter.updateSelection()
          if (mCollectibles != null) {
            // Sectioned (section, row) pairs are mapped to the flat index, so listeners and the
            // bit set always address mCollectibles.
            onCollectiblePickedListener?.onPick(this@CollectibleListFragment, mCollectibles!!, convertSectionedToFlatIndex(position, row))
          }
          setHighlightedResult((mCollectibles?.get(convertSectionedToFlatIndex(position, row))))
        } else {
          val index: Int = convertSectionedToFlatIndex(position, row)
          if (selectionBitSet == null) {
            selectionBitSet = BitSet(if (mCollectibles == null) 0 else mCollectibles!!.size)
          }
          selectionBitSet?.flip(index)
          mSectionedListAdapter.notifyDataSetChanged()
          if (mCollectibles != null) {
            onCollectiblePickedListener?.onSelectionPick(this@CollectibleListFragment, mCollectibles!!, index)
          }
        }
      }
    }
    mSectionedListView.onItemLongClickListener = object : com.renvinia.android.util.PinnedHeaderListView.OnItemLongClickListener {
      override fun onSectionLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long,row: Int) {

      }
      override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, row: Int, id: Long, flatPos: Int) {
        var position = position
        if (getRegularListHeaderCells().size > 0) {
          position -= 1
        }
        if (position < 0) {
          return
        }
        mSectionedListAdapter.updateSelection()
        val index: Int = convertSectionedToFlatIndex(position, row)
        if (selectionBitSet == null) {
          selectionBitSet = BitSet(if (mCollectibles == null) 0 else mCollectibles!!.size)
        }
        selectionBitSet?.flip(index)
        mSectionedListAdapter.notifyDataSetChanged()
        if (mCollectibles != null) {
          onCollectiblePickedListener?.onLongPick(this@CollectibleListFragment, mCollectibles!!, index)
        }
        // flip() then set(index, true) means a sectioned long press always leaves the row
        // selected, whatever its earlier state.
        selectionBitSet?.set(index, true)
      }
    }

    // SET VIEW MODE
    mCurrentlyShownListView = when (mViewMode) {
      // In list mode the sectioned view is used only when sectioned data exists. Otherwise the
      // flat list is shown.
      ViewMode.LIST -> if (mSectionedCollectibles != null) mSectionedListView else mListView
      ViewMode.COVERWALL -> mThumbRecyclerView
      ViewMode.CARDVIEW -> cardViewRecyclerView
    }
    // Dimensions come back in pixels as floats and are truncated to whole pixels.
    mListViewHeight = resources.getDimension(R.dimen.listviewitem_height).toInt()
    mGridViewHeight = resources.getDimension(R.dimen.gridviewitem_height).toInt()
    // With no listener attached, the thumb count falls back to 1.
    mDesiredNumberOfThumbs = onCollectiblePickedListener?.getNumberOfHorizontalThumbs() ?: 1
    updateDesiredNumberOfThumbs()
    val desiredViewMode = mPrefs.getSavedViewMode()
    // The saved view mode is applied last, after the row heights and thumb count it depends on are
    // set.
    setViewMode(desiredViewMode, false)
  }

  /**
   * Indexes passed to these callbacks always refer to positions in the given collectibles list,
   * never to list or section positions.
   */
  interface OnCollectiblePickListener {
    fun onPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, index: Int)
    fun onLongPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, index: Int)
    fun onSelectionPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, index: Int)
    fun getNumberOfHorizontalThumbs(): Int
    fun didSetNumberOfHorizontalThumbs(num: Int)
  }

  interface HeaderCellLinkListener {
    fun onHeaderCellLinkPushed(fragment: CollectibleListFragment);
  }

  enum class ThumbViewLayoutStyle(val id: Int) {
    GRID(0),
    GREEDO(1);
    companion object {
      /**
       * Only GREEDO's id maps to GREEDO. Every other id, including unknown ones, gives GRID.
       */
      fun getStyleForId(id : Int) : ThumbViewLayoutStyle {
        if (id == GREEDO.id) {
          return GREEDO;
        }
        return GRID;
      }
    }
  }
}
