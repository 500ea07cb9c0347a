package com.renvinia.android.fragment

import android.view.View
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.main.OnScrollListener
import com.renvinia.android.util.SectionedBaseAdapter
import com.renvinia.android.view.ResizableController
import com.google.android.material.slider.Slider
import java.util.BitSet

abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {
  interface SelectionModeListener {
    fun selectAllButtonPushed(fragment: CollectibleListFragment)
    fun menuButtonPushed(fragment: CollectibleListFragment, actionModeButtons: Button)
  }

  interface OnCollectiblePickListener {
    fun onPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
    fun onLongPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
    fun onSelectionPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)

    fun getNumberOfHorizontalThumbs(): Int
    fun didSetNumberOfHorizontalThumbs(numberOfHorizontalThumbs: Int)
  }

  interface PartialResultLoadNoCoverListener {
    fun partialResultHasNoCover(partialResult: PartialResult)
  }

  interface HeaderCellLinkListener {
    fun onHeaderCellLinkPushed(fragment: CollectibleListFragment)
  }

  private lateinit var mListView: ListView
  lateinit var mThumbRecyclerView: RecyclerView
  private var mCurrentlyShownListView: View? = null

  private lateinit var cardViewLayout: CardViewLayout

  private var mCurrentThumbLayout: ThumbLayout? = null

  var selectionBitSet: BitSet? = null
  private lateinit var mSelectAllButton: Button
  private lateinit var mNumSelectedTextView: TextView
  private var mSelectionModeListener: SelectionModeListener? = null

  private var mLayout: MainLayoutActivity.Layout? = null

  private var partialResultLoadNoCoverListener: PartialResultLoadNoCoverListener? = null
  private var onCollectiblePickedListener: OnCollectiblePickListener? = null
  private var mCollectibles: List<PartialResult>? = null

  private var mHeaderCell: LinearLayout? = null
  private var mHeaderCellTextView: TextView? = null
  private var mHeaderCellLinkTextView: TextView? = null
  private var mHeaderCellLinkListener: HeaderCellLinkListener? = null
  private var mHeaderSectionCell: FrameLayout? = null

  private var mHeaderText: String? = null
  private var mShowHeaderLink = false

  private var mTotalsCell: View? = null
  private var mTotalsTextView: TextView? = null

  private var mTopBarBackButtonVisible = false
  private var topBarJumpToButtonVisible = false
  private var mTopBarSortingButtonVisible = false
  private var mTopBarFolderButtonVisible = false
  private var mTopBarChangeViewButtonVisible = false

  private lateinit var mViewMode: ViewMode
  private var mDesiredNumberOfThumbs = 0

  private val mSectionedListAdapter: SectionedBaseAdapter
  private val mListAdapter: BaseAdapter

  private var showHighlightedCells = false

  private var mInSelectionMode = false
  private var resultToHighlightBriefly: PartialResult? = null

  private var scrollListener: OnScrollListener? = null

  private var mSectionTitles: List<String>? = null

  private var mListTopBarListener: ListTopBarListener? = null

  private var slider: Slider? = null
  private var toggleThumbLayoutImageButton: ImageButton? = null

  private var _topBarTextViewText: CharSequence? = null
  private var mBreadCrumbData: BreadCrumbData? = null
  private var mTopBarFolderText: String? = null
  private var mTopBarFolderCountText: String? = null

  /**
   * Does nothing while the fragment is detached, so no adapter or cell is touched without an
   * activity. Cell backgrounds are refreshed at the end in both directions, after the adapters
   * have been notified.
   */
  override fun setInSelectionMode(inSelectionMode: Boolean) {
    if (activity == null) {
      return
    }
    mInSelectionMode = inSelectionMode
    // On leaving selection mode the bit set is dropped before the adapters are notified, so cells
    // redraw with no selected state. The bit set stays null until selection mode is entered again.
    if (!inSelectionMode) {
      selectionBitSet = null
      mListAdapter.notifyDataSetChanged()
      mCurrentThumbLayout!!.notifyDataSetChanged()
      mSectionedListAdapter.notifyDataSetChanged()
      clearChoices()
    } else {
      // On entering selection mode, earlier choices are cleared before the adapters redraw. The
      // highlighted result is then reset, so no single cell keeps its highlight among selected
      // cells.
      clearChoices()
      mListAdapter.notifyDataSetChanged()
      mCurrentThumbLayout!!.notifyDataSetChanged()
      mSectionedListAdapter.notifyDataSetChanged()
      setHighlightedResult(null)
    }
    cardViewLayout.updateBackgroundsForAllVisibleCells()
    mCurrentThumbLayout?.updateBackgroundsForAllVisibleCells()
  }

  fun setPartialResultLoadNoCoverListener(listener: PartialResultLoadNoCoverListener?) {
    partialResultLoadNoCoverListener = listener
  }

  fun setOnCollectiblePickListener(listener: OnCollectiblePickListener?) {
    onCollectiblePickedListener = listener
  }

  fun setLayout(layout: MainLayoutActivity.Layout?) {
    mLayout = layout
  }

  fun setSelectionModeListener(listener: SelectionModeListener?) {
    mSelectionModeListener = listener
  }

  fun setScrollListener(scrollListener: OnScrollListener?) {
    this.scrollListener = scrollListener
  }

  fun setListTopBarListener(listener: ListTopBarListener?) {
    mListTopBarListener = listener
  }

  /**
   * The text and link flag are stored even before the header views exist, so they can be applied
   * later. A text view without a link view would fail here.
   */
  fun setListHeaderViewText(headerText: String?, showHeaderLink: Boolean) {
    val previousHeaderText = mHeaderText
    mHeaderText = headerText
    mShowHeaderLink = showHeaderLink

    if (mHeaderCellTextView != null) {
      mHeaderCellTextView!!.text = headerText
      if (mShowHeaderLink) {
        mHeaderCellLinkTextView!!.visibility = View.VISIBLE
      } else {
        mHeaderCellLinkTextView!!.visibility = View.GONE
      }
      // Only a real change of text triggers the follow-up, so repeating the same text does not
      // rebuild anything.
      if (!CLZStringUtils.equals(previousHeaderText, headerText)) {
        headerViewTextChanged()
      }
    }
  }

  /**
   * Stores the wanted count, then applies it at once.
   */
  fun setNumberOfThumbs(numberOfThumbs: Int) {
    mDesiredNumberOfThumbs = numberOfThumbs
    updateDesiredNumberOfThumbs()
  }

  /**
   * Every top bar setter stores its value and redraws the top bar at once, so calls in any order
   * end in the same state.
   */
  fun setTopBarViewMode(viewMode: ViewMode) {
    mViewMode = viewMode

    refreshTopBar()
  }

  fun setTopBarBackButtonVisible(visible: Boolean) {
    mTopBarBackButtonVisible = visible

    refreshTopBar()
  }

  fun setTopBarJumpToButtonVisible(visible: Boolean) {
    topBarJumpToButtonVisible = visible

    refreshTopBar()
  }

  fun setTopBarSortButtonVisible(visible: Boolean) {
    mTopBarSortingButtonVisible = visible

    refreshTopBar()
  }

  fun setTopBarFolderButtonVisible(visible: Boolean) {
    mTopBarFolderButtonVisible = visible

    refreshTopBar()
  }

  fun setTopBarFolderText(text: String) {
    mTopBarFolderText = text

    refreshTopBar()
  }

  fun setTopBarFolderCountText(text: String) {
    mTopBarFolderCountText = text

    refreshTopBar()
  }

  fun setTopBarChangeViewButtonVisible(visible: Boolean) {
    mTopBarChangeViewButtonVisible = visible

    refreshTopBar()
  }

  fun setSlider(slider: Slider?) {
    this.slider = slider
  }

  fun setToggleThumbLayoutImageButton(button: ImageButton?) {
    toggleThumbLayoutImageButton = button
  }

  fun setShowHighlightedCells(showHighlightedCells: Boolean) {
    this.showHighlightedCells = showHighlightedCells
  }

  fun setResultToHighlightBriefly(result: PartialResult?) {
    resultToHighlightBriefly = result
  }

  override fun setNumSelected(numSelected: Int) {
    // The lateinit text view and button are only used once the fragment has a view. Before that
    // the call is ignored.
    if (view == null) return

    // With 0 the prompt is shown and the menu button is disabled. With 3 the text reads "3
    // selected" and the button is enabled.
    if (numSelected == 0) {
      mNumSelectedTextView.text = "Tap to select"
    } else {
      mNumSelectedTextView.text = "$numSelected selected"
    }
    getSelectMenuButton().setEnabled(numSelected > 0)
  }

  override fun setSelectButtonToSelectAll() {
    if (view == null) return

    mSelectAllButton.text = "All"
  }

  override fun setSelectButtonToSelectNone() {
    if (view == null) return

    mSelectAllButton.text = "None"
  }

  /**
   * Clears the breadcrumb data so the plain text replaces any breadcrumb path in the top bar.
   */
  fun setTopBarTextViewText(text: CharSequence?) {
    _topBarTextViewText = text
    mBreadCrumbData = BreadCrumbData.empty

    refreshTopBar()
  }

  /**
   * The setM setters below only assign the field. They never redraw, notify adapters or fire
   * callbacks.
   */
  fun setMCollectibles(MCollectibles: List<PartialResult>?) {
    mCollectibles = MCollectibles
  }

  fun setMCurrentlyShownListView(MCurrentlyShownListView: View?) {
    mCurrentlyShownListView = MCurrentlyShownListView
  }

  fun setMHeaderCell(MHeaderCell: LinearLayout?) {
    mHeaderCell = MHeaderCell
  }

  fun setMHeaderCellTextView(MHeaderCellTextView: TextView?) {
    val newValue = MHeaderCellTextView
    mHeaderCellTextView = newValue
  }

  fun setMHeaderCellLinkTextView(MHeaderCellLinkTextView: TextView?) {
    val newValue = MHeaderCellLinkTextView
    mHeaderCellLinkTextView = newValue
  }

  fun setMHeaderCellLinkListener(MHeaderCellLinkListener: HeaderCellLinkListener?) {
    mHeaderCellLinkListener = MHeaderCellLinkListener
  }

  fun setMHeaderSectionCell(MHeaderSectionCell: FrameLayout?) {
    mHeaderSectionCell = MHeaderSectionCell
  }

  /**
   * Unlike setListHeaderViewText, this neither updates the header views nor calls
   * headerViewTextChanged.
   */
  fun setMHeaderText(MHeaderText: String?) {
    mHeaderText = MHeaderText
  }

  fun setMShowHeaderLink(MShowHeaderLink: Boolean) {
    val newValue = MShowHeaderLink
    mShowHeaderLink = newValue
  }

  fun setMTotalsCell(MTotalsCell: View?) {
    mTotalsCell = MTotalsCell
  }

  fun setMTotalsTextView(MTotalsTextView: TextView?) {
    val newValue = MTotalsTextView
    mTotalsTextView = newValue
  }

  /**
   * Unlike setInSelectionMode, this leaves the bit set, the choices and the adapters unchanged.
   */
  fun setMInSelectionMode(MInSelectionMode: Boolean) {
    val newValue = MInSelectionMode
    mInSelectionMode = newValue
  }

  fun setMLayout(MLayout: MainLayoutActivity.Layout?) {
    mLayout = MLayout
  }

  fun setMSectionTitles(MSectionTitles: List<String>?) {
    mSectionTitles = MSectionTitles
  }

  /**
   * Either this or setTopBarViewMode must run before the lateinit view mode is read. This one does
   * not refresh the top bar.
   */
  fun setMViewMode(MViewMode: ViewMode) {
    mViewMode = MViewMode
  }
}
