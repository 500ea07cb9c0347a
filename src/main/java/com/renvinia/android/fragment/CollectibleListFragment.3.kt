package com.renvinia.android.fragment

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.ListTopBar
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.ResizableController
import com.google.android.material.slider.Slider
import kotlin.jvm.internal.Ref

@Suppress("NotifyDataSetChanged")
abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment,
    ResizableController, ListTopBarListener {
    interface OnCollectiblePickListener {
        fun onPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
        fun onLongPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
        fun onSelectionPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
        fun getNumberOfHorizontalThumbs(): Int
        fun didSetNumberOfHorizontalThumbs(value: Int)
    }

    private val mPrefs = Prefs()

    private lateinit var mViewMode: ViewMode

    private var mCollectibles: List<PartialResult>? = null


    private var mBreadCrumbData: BreadCrumbData? = null
    private var mTopBarFolderText: String? = null
    private var mTopBarFolderCountText: String? = null
    private var mTopBarFolderButtonVisible = false
    private var mTopBarSortingButtonVisible = false
    private var mTopBarBackButtonVisible = false
    private var mTopBar: ListTopBar? = null
    private var topBarJumpToButtonVisible = false

    private var _topBarTextViewText: CharSequence? = null

    private var totalsText: CharSequence? = null

    private lateinit var cardViewRecyclerView: RecyclerView
    private lateinit var cardViewLayout: CardViewLayout

    private lateinit var tabletAddAnchor: View
    private lateinit var tabletSyncAnchor: View

    private var mCurrentThumbLayout: ThumbLayout? = null
    private var toggleThumbLayoutImageButton: ImageButton? = null

    private val mThumbLayoutGreedo = ThumbLayoutGreedo()

    private var brieflyHighlightedResult: PartialResult? = null
    private var bottomSystemBarMarginEnabled = false

    private var onCollectiblePickedListener: OnCollectiblePickListener? = null

    private val mSectionedListAdapter: SectionedListAdapter = SectionedListAdapter()
    private lateinit var mSectionedListView : PinnedHeaderListView

    private val mListAdapter = RegularListAdapter()

    private lateinit var mListView : ListView

    // Pads the view above the bottom system bar and lifts the tablet add/sync anchors with it.
    private fun applyTabletAnchorInsets(fragment: CollectibleListFragment, view: View, insets: WindowInsetsCompat, padding: InitialPadding) {
        // The bar inset counts only when bottomSystemBarMarginEnabled is set. Otherwise the view
        // keeps its initial bottom padding.
        val bottom = if (fragment.bottomSystemBarMarginEnabled) {
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        } else {
            0
        }
        // The padding is only written when it differs, so repeated inset passes with the same
        // values change nothing on the view.
        if (view.paddingBottom != padding.bottom + bottom) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding.bottom + bottom)
        }

        // Both anchors sit a fixed 44 dp and 114 dp above the bottom, raised by the system bar
        // inset when it applies. For example, a 48 px bar gives the add anchor
        // convertDpToPixel(44) + 48.
        val addAnchorMargin = CLZUtils.convertDpToPixel(44) + bottom
        val syncAnchorMargin = CLZUtils.convertDpToPixel(114) + bottom

        val addAnchorParams = fragment.tabletAddAnchor.layoutParams as ViewGroup.MarginLayoutParams
        // The margins are only written when they differ. Changing the params fields alone does not
        // request a new layout.
        if (addAnchorParams.bottomMargin != addAnchorMargin) {
            addAnchorParams.bottomMargin = addAnchorMargin
        }
        val syncAnchorParams = fragment.tabletSyncAnchor.layoutParams as ViewGroup.MarginLayoutParams
        if (syncAnchorParams.bottomMargin != syncAnchorMargin) {
            syncAnchorParams.bottomMargin = syncAnchorMargin
        }
    }

    // Pads the view above the bottom system bar when that margin is enabled.
    private fun applyBottomInsetPadding(fragment: CollectibleListFragment, view: View, insets: WindowInsetsCompat, padding: InitialPadding) {
        // The bottom padding is the initial bottom padding plus, when the margin is enabled, the
        // system bar's bottom inset.
        val bottomPadding = padding.bottom +
                (if (fragment.bottomSystemBarMarginEnabled) insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom else 0)
        if (view.paddingBottom != bottomPadding) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding)
        }
    }

    /**
     * Every call is null-safe, so this does nothing until a top bar is set. It pushes all cached
     * top bar state at once.
     */
    private fun refreshTopBar() {
        mTopBar?.setBreadCrumbData(mBreadCrumbData)
        mTopBar?.setFolderButtonVisible(mTopBarFolderButtonVisible)
        mTopBar?.setSortButtonVisible(mTopBarSortingButtonVisible)
        mTopBar?.setBackButtonVisible(mTopBarBackButtonVisible)

        mTopBar?.viewMode = mViewMode
        mTopBar?.setFolderText(mTopBarFolderText)
        mTopBar?.setFolderCountText(mTopBarFolderCountText)

        mTopBar?.setTextViewText(_topBarTextViewText)
        mTopBar?.setJumpToButtonVisible(topBarJumpToButtonVisible)
    }

    private fun reloadLists() {
        // Nothing is redrawn while the fragment has no view.
        if (view == null) return
        mListAdapter.notifyDataSetChanged()
        mSectionedListAdapter.notifyDataSetChanged()

        mCurrentThumbLayout?.reloadLists()
        cardViewLayout.reloadData()
    }

    private fun scrollCardViewIndexToTop(fragment: CollectibleListFragment, index: Int) {
        fragment.cardViewLayout.scrollCollectibleIndexToTop(index)
    }

    private fun scrollSectionedListToTop(fragment: CollectibleListFragment) {
        fragment.mSectionedListView.setSelection(0)
    }

    private fun scrollListToTop(fragment: CollectibleListFragment) {
        fragment.mListView.setSelection(0)
    }

    private fun scrollThumbsToTop(fragment: CollectibleListFragment) {
        fragment.mThumbRecyclerView.scrollTo(0, 0)
    }

    private fun scrollCardViewToTop(fragment: CollectibleListFragment) {
        fragment.cardViewRecyclerView.scrollTo(0, 0)
    }

    private fun scrollThumbLayoutToIndex(fragment: CollectibleListFragment, index: Int) {
        fragment.mCurrentThumbLayout?.scrollCollectibleIndexToTop(index)
    }

    /**
     * The index is read from the ref when this runs, not when the ref was created.
     */
    private fun scrollCardViewToIndex(fragment: CollectibleListFragment, index: Ref.IntRef) {
        fragment.cardViewLayout.scrollCollectibleIndexToTop(index.element)
    }

    private fun updateHighlightsAfterViewMode(fragment: CollectibleListFragment) {
        fragment.updateHighlightForAllVisibleCells()
    }

    override fun areAllCollectiblesSelected(): Boolean {
        // A null list counts as empty, so with no list and nothing selected this returns true.
        return (mCollectibles ?: emptyList()).size == numSelected
    }


    fun brieflyHighlightIndex(index: Int) {
        val collectibles = collectibles ?: return

        // The index must be within the current list; an out-of-range index throws here.
        val result = collectibles[index]
        if (result != null) {
            brieflyHighlightedResult = result

            updateHighlightForAllVisibleCells()

            val handler = Handler(Looper.getMainLooper())
            val runnable = Runnable {
                brieflyHighlightedResult = null
                updateHighlightForAllVisibleCells()
            }
            // The clear runs on the main looper 1000 ms later and always sets the field to null,
            // so a second call within that second loses its highlight early when the first call's
            // clear runs.
            handler.postDelayed(runnable, 1000)
        }
    }

    private fun toggleThumbnailViewLayout() {
        val rootView = view ?: return

        val inflater = LayoutInflater.from(rootView.context)

        val layout: View = inflater.inflate(R.layout.toggle_thumbview_popup, rootView as ViewGroup, false)
        val flexLayoutLayout = layout.findViewById<View>(R.id.flexLayoutView)
        val gridLayoutLayout = layout.findViewById<View>(R.id.gridLayoutView)

        // The check mark shows the style currently stored in prefs, not the layout in use.
        val checkMarkImageView: ImageView =
            if (mPrefs.getThumbnailViewLayoutStyle() == ThumbViewLayoutStyle.GREEDO) {
                layout.findViewById<View>(R.id.flexLayoutCheckMarkImageView) as ImageView
            } else {
                layout.findViewById<View>(R.id.gridLayoutCheckMarkImageView) as ImageView
            }
        checkMarkImageView.setImageResource(R.drawable.ic_checked)

        val popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        flexLayoutLayout.setOnClickListener {
            mPrefs.setThumbnailViewLayoutStyle(ThumbViewLayoutStyle.GREEDO)

            // The old layout is detached before the new one attaches, so only one layout drives
            // the recycler view at a time.
            mCurrentThumbLayout?.deattachFromRecyclerView()
            mCurrentThumbLayout = mThumbLayoutGreedo
            mCurrentThumbLayout?.attachToRecyclerView()

            popupWindow.dismiss()
            toggleThumbLayoutImageButton?.setImageResource(R.drawable.ic_flexlayout24)
        }

        gridLayoutLayout.setOnClickListener {
            mPrefs.setThumbnailViewLayoutStyle(ThumbViewLayoutStyle.GRID)

            mCurrentThumbLayout!!.deattachFromRecyclerView()
            mCurrentThumbLayout = thumbLayoutGrid
            mCurrentThumbLayout?.attachToRecyclerView()

            popupWindow.dismiss()
            toggleThumbLayoutImageButton?.setImageResource(R.drawable.ic_gridlayout24)
        }

        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true

        popupWindow.showAsDropDown(toggleThumbLayoutImageButton)
    }

    private fun updateDesiredNumberOfThumbs() {
        mCurrentThumbLayout?.updateDesiredNumberOfThumbs()
    }

    private fun updateHighlightForAllVisibleCells() {
        // The delayed clear from brieflyHighlightIndex can run after the view is gone; this return
        // covers that case.
        if (view == null) return

        mCurrentThumbLayout?.updateHighlightForAllVisibleCells()
        cardViewLayout.updateHighlightForAllVisibleCells()

        updateHighlightForAllVisibleSectionedListCells()
        updateHightlightForAllVisisbleRegularListCells()
    }

    /**
     * This rebinds every row, not just the visible ones, because the list adapters have no
     * per-cell highlight update.
     */
    private fun updateHighlightForAllVisibleSectionedListCells() {
        mSectionedListAdapter.notifyDataSetChanged()
    }

    private fun updateHightlightForAllVisisbleRegularListCells() {
        mListAdapter.notifyDataSetChanged()
    }

    private fun updateSelectionBackgroundForAllVisibleCells() {
        mCurrentThumbLayout?.updateBackgroundsForAllVisibleCells()

        cardViewLayout.updateBackgroundsForAllVisibleCells()

        mSectionedListAdapter.notifyDataSetChanged()
        mListAdapter.notifyDataSetChanged()
    }

    private fun updateViewIcon() {
        setTopBarViewMode(mViewMode)
    }

    fun cardViewDidPickPosition(position: Int) {
        mCollectibles?.let { collectibles ->
            onCollectiblePickedListener?.onPick(this, collectibles, position)
        }
    }

    fun cardViewDidLongPickPosition(position: Int) {
        mCollectibles?.let { collectibles ->
            onCollectiblePickedListener?.onLongPick(this, collectibles, position)
        }
    }

    fun clearChoices() {
        // Either list view may not be set yet, so each is cleared only once initialized.
        if (::mListView.isInitialized) {
            mListView.clearChoices()
        }
        if (::mSectionedListView.isInitialized) {
            mSectionedListView.clearChoices()
        }
    }

    fun clearList() {
        // Empty lists and null extras reset every view mode. The breadcrumbs are reset separately
        // afterwards.
        setCollectibles(ArrayList(), ArrayList(), ArrayList(), null, false, null, null, null)
        setBreadCrumbData(BreadCrumbData.empty)
    }

    open fun configureTotalsInSlider(holder: SliderViewHolder) {
        holder.totalsTextView.text = totalsText
    }

    fun didStopResizing() {
        mCurrentThumbLayout?.didStopResizing()
    }


    open inner class SliderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val slider: Slider = v.findViewById(R.id.slider)
        val totalsTextView: TextView = v.findViewById(R.id.totalsTextView)
    }

    enum class ThumbViewLayoutStyle(val id: Int) {
        GRID(0), GREEDO(1);

        companion object {
            /**
             * Any id other than GREEDO's maps to GRID, so an unknown stored value falls back to
             * the grid layout.
             */
            fun getStyleForId(i: Int): ThumbViewLayoutStyle {
                if (i == GREEDO.id) return GREEDO
                return GRID
            }
        }
    }
}
