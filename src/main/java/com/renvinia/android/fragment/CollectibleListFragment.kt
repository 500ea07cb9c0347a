/*
 * Shows one list of collectibles (PartialResult) in one of three forms: a flat or sectioned
 * ListView, a card grid RecyclerView, or a cover-wall RecyclerView laid out either as a fixed grid
 * or as greedo rows. setCollectibles stores the flat list, optional sections, section titles,
 * header text and totals; setViewMode then shows one view and every adapter is notified. All
 * positions given to listeners and all bits of selectionBitSet are flat indices into
 * mCollectibles, so header rows, section headers and the slider cell are subtracted before use.
 * Cells of every form read the shared selection bitset, highlightedResult and
 * brieflyHighlightedResult when they bind. Many methods return early or defer while no view
 * exists; onViewCreated must run first.
 */
package com.renvinia.android.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fivehundredpx.greedolayout.GreedoLayoutManager
import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator.SizeCalculatorDelegate
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration
import com.google.android.material.slider.Slider
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.activity.NavigationStep
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResult
import com.renvinia.android.folder.Folder
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.main.IListViewItem
import com.renvinia.android.main.ListTopBar
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.main.OnScrollListener
import com.renvinia.android.main.PixelScrollDetector
import com.renvinia.android.main.ThumbGridLayoutManager
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.PinnedHeaderListView
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.SectionedBaseAdapter
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import com.renvinia.databinding.CollectibleListFragmentImageBinding
import gnu.trove.list.TIntList
import gnu.trove.list.array.TIntArrayList
import java.util.ArrayList
import java.util.BitSet
import java.util.HashSet
import java.util.Objects
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Registers itself as the top bar's listener in onViewCreated and forwards every top bar push to
 * mListTopBarListener, so the owner sees top bar events through this fragment. Subclasses supply
 * the card layout, list row items, grid thumb layout, thumb scale type and whether the style
 * toggle shows.
 */
@Suppress("NotifyDataSetChanged", "PropertyName")
abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {
  /**
   * Called from the selection bottom bar; the companion helpers wired in onViewCreated route the
   * two buttons here, and the menu callback receives selectMenuButton as its second argument.
   */
  interface SelectionModeListener {
    fun selectAllButtonPushed(fragment: CollectibleListFragment)
    fun menuButtonPushed(fragment: CollectibleListFragment, actionModeButtons: Button)
  }

  /**
   * Each position passed to these callbacks is a flat index into the collectibles list it
   * receives, with header rows and section headers already removed.
   */
  interface OnCollectiblePickListener {
    fun onPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
    fun onLongPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)
    fun onSelectionPick(fragment: CollectibleListFragment, collectibles: List<PartialResult>, position: Int)

    /**
     * Read once in onViewCreated as the initial column count (falling back to 1 when no listener
     * is set) and by the grid thumb layout when it builds its layout manager.
     */
    fun getNumberOfHorizontalThumbs(): Int
    /**
     * Called by the grid thumb layout each time its span count changes, with the new column count.
     */
    fun didSetNumberOfHorizontalThumbs(numberOfHorizontalThumbs: Int)
  }

  /**
   * Both list adapters call this on every bind of a result whose fullCoverPath is null or empty,
   * so the same result can be reported again each time its row scrolls back into view.
   */
  interface PartialResultLoadNoCoverListener {
    fun partialResultHasNoCover(partialResult: PartialResult)
  }

  /**
   * Fired by the clickable span that covers the whole link text of the header cell built in
   * onViewCreated.
   */
  interface HeaderCellLinkListener {
    fun onHeaderCellLinkPushed(fragment: CollectibleListFragment)
  }

  /**
   * Flat list bound to mListAdapter; setViewMode shows it in LIST mode when there are no sections
   * or at most 25 collectibles.
   */
  private lateinit var mListView: ListView

  /**
   * The cover wall; whichever ThumbLayout is current sets its layout manager, adapter, item
   * decoration and listeners, and removes them again when detached.
   */
  lateinit var mThumbRecyclerView: RecyclerView

  /**
   * One of the four list views, or null before onViewCreated; scrolling, cover updates and
   * position saving branch on which view this is, compared by identity.
   */
  private var mCurrentlyShownListView: View? = null

  private lateinit var cardViewLayout: CardViewLayout

  /**
   * Either the subclass's grid layout or mThumbLayoutGreedo; the toggle popup detaches the old one
   * before attaching the new one, so only one layout's listeners and decoration sit on the
   * recycler view.
   */
  private var mCurrentThumbLayout: ThumbLayout? = null

  /**
   * Bit i set means mCollectibles[i] is selected. Created lazily on the first tap, long press or
   * toggle, and set back to null when selection mode is left.
   */
  var selectionBitSet: BitSet? = null

  private lateinit var mSelectAllButton: Button

  private lateinit var mNumSelectedTextView: TextView

  private var mSelectionModeListener: SelectionModeListener? = null

  /**
   * When this is ONE_PANEL, onViewCreated turns showHighlightedCells off, so only a brief
   * highlight is drawn.
   */
  private var mLayout: MainLayoutActivity.Layout? = null

	var partialResultLoadNoCoverListener: PartialResultLoadNoCoverListener? = null
		private set

    var onCollectiblePickedListener: OnCollectiblePickListener? = null

	/**
	 * Flat list that every adapter, bit index and listener position refers to; the sectioned lists
	 * must list the same results in the same order for the flat index conversion to hit the right
	 * item.
	 */
	var mCollectibles: List<PartialResult>? = null
		private set

  private var mHeaderCell: LinearLayout? = null

  private var mHeaderCellTextView: TextView? = null

  private var mHeaderCellLinkTextView: TextView? = null

  private var mHeaderCellLinkListener: HeaderCellLinkListener? = null

  private var mHeaderSectionCell: FrameLayout? = null

  /**
   * When non-empty, the header cell is included in regularListHeaderCells and the card layout's
   * headerCells, adding a row before the collectibles.
   */
  private var mHeaderText: String? = null

  private var mShowHeaderLink = false

  private var mTotalsCell: View? = null

  private var mTotalsTextView: TextView? = null

	private var mTopBarBackButtonVisible: Boolean = true

  private var topBarJumpToButtonVisible = false

  private var mTopBarSortingButtonVisible = false

  private var mTopBarFolderButtonVisible = false

  private var mTopBarChangeViewButtonVisible = false

	/**
	 * Mode requested by the owner; onViewCreated picks its initial view from it, and setViewMode
	 * replaces it.
	 */
	private var mViewMode: ViewMode = ViewMode.defaultViewMode

  /**
   * Pending column count for the grid layout; the grid consumes it once it knows its width and
   * resets it to 0, so 0 means nothing is pending.
   */
  private var mDesiredNumberOfThumbs = 0

	/**
	 * Section 0 is the header section whenever regularListHeaderCells is non-empty; every
	 * collectible section is then shifted by one, which each method below undoes by decrementing
	 * the section before indexing.
	 */
	private val mSectionedListAdapter = object : SectionedBaseAdapter() {
		// With header cells and three sub-lists this gives 1 + 3 = 4; the flat-list branch returns
		// 1 straight away.
		override fun getSectionCount(): Int {
			var sectionCount = 0

			if (regularListHeaderCells.isNotEmpty()) sectionCount++

			if ((mSectionedCollectibles ?: emptyList()).isNotEmpty()) {
				// Empty sub-lists still count as a section; their headers are hidden.
				sectionCount += mSectionedCollectibles!!.size
				return sectionCount
			} else if ((mCollectibles ?: emptyList()).isNotEmpty()) {
				return 1
			}

			return sectionCount
		}

		// For the header section the row count is the number of header views (one or two); for
		// other sections it is the size of the matching sub-list, or the whole flat list when no
		// sections exist.
		override fun getCountForSection(section: Int): Int {
			var listSection = section
			if (regularListHeaderCells.isNotEmpty()) {
				if (listSection == 0) {
					return regularListHeaderCells.size
				}
				listSection--
			}
			if ((mSectionedCollectibles ?: emptyList()).isNotEmpty()) {
				return mSectionedCollectibles!![listSection].size
			} else if ((mCollectibles ?: emptyList()).isNotEmpty()) {
				return mCollectibles!!.size
			}

			return 0
		}

		// Header rows have no data item and give null; a collectible section indexes the sub-list,
		// else the flat list, and the final !! throws when neither list is set.
		override fun getItem(section: Int, row: Int): Any? {

			var listSection = section

			if (regularListHeaderCells.isNotEmpty()) {
				if (listSection == 0) {
					return null
				}
				listSection--
			}

			var collectible: Any? = null
			if (mSectionedCollectibles != null) {
				collectible = mSectionedCollectibles!![listSection][row]
			} else if (mCollectibles != null) {
				collectible = mCollectibles!![row]
			}
			return collectible!!
		}

		// Packs section and row into one id, for example section 2, row 5 gives 200005; ids stay
		// distinct only while every section has fewer than 100000 rows.
		override fun getItemId(section: Int, row: Int): Long {
			return (section * 100000 + row).toLong()
		}

		// Header section rows return the header or totals view itself; collectible rows reuse
		// convertView as an IListViewItem, or ask the subclass for a new one.
		override fun getItemView(section: Int, row: Int, convertView: View?, parent: ViewGroup?): View? {
			var listSection = section
			if (regularListHeaderCells.isNotEmpty()) {
				if (listSection == 0) {
					return regularListHeaderCells[row]
				}
				listSection--
			}
			val listViewItem: IListViewItem
			if (convertView != null) {
				listViewItem = convertView as IListViewItem
			} else {
				if (CLZApplication.DEBUG) {
					Log.w("List", "new Sectioned ListViewItem")
				}

				val context = this@CollectibleListFragment.context!!
				listViewItem = getNewListViewItemForContext(context, parent!!)
			}

			// Every index is range-checked, so stale indices after a data change bind a null
			// result instead of throwing.
			var partialResult: PartialResult? = null
			if (mSectionedCollectibles != null && listSection < mSectionedCollectibles!!.size && row < mSectionedCollectibles!![listSection].size) {
				partialResult = mSectionedCollectibles!![listSection][row]
			} else {
				if (mCollectibles != null) {
					if (row < mCollectibles!!.size) partialResult = mCollectibles!![row]
				}
			}

			if (partialResult != null) {
				listViewItem.prepareForReuse()
				listViewItem.setCollectible(partialResult, collectibleListFragmentOptions!!, mPrefs, filePathHelper)
				if (partialResult.fullCoverPath.isNullOrEmpty()) {
					if (partialResultLoadNoCoverListener != null) {
						partialResultLoadNoCoverListener!!.partialResultHasNoCover(partialResult)
					}
				}
			} else {
				listViewItem.setCollectible(null, collectibleListFragmentOptions!!, mPrefs, filePathHelper)
			}

			// The selection bit uses the flat index; with sections of sizes 3 and 4, section 1 row
			// 2 maps to 3 + 2 = 5.
			val rowNum = convertSectionedToFlatIndex(listSection, row)
			// In selection mode only the selection background is drawn; the highlight state is
			// applied only outside selection mode.
			if (mInSelectionMode) {
				if (selectionBitSet != null) {
					listViewItem.setBackgroundForSelected(selectionBitSet!!.get(rowNum))
				}
			} else {
				// A cell is highlighted when it is the picked result and highlighting is on, or
				// when it is the briefly highlighted result, which ignores showHighlightedCells.
				if ((showHighlightedCells && partialResult == highlightedResult) || partialResult == brieflyHighlightedResult) {
					listViewItem.setBackgroundForHighlighted(true)
				} else {
					listViewItem.setBackgroundForHighlighted(false)
				}
			}
			return listViewItem.view
		}

		// Type 1 for header section rows and 0 for collectible rows, so the ListView never passes
		// a header view as convertView to a collectible row.
		override fun getItemViewType(section: Int, row: Int): Int {
			return if (section == 0 && regularListHeaderCells.isNotEmpty()) {
				1
			} else {
				0
			}
		}

		override fun getItemViewTypeCount(): Int {
			return 2
		}

		// Header section headers use type 1, collectible section titles type 0, again keeping the
		// two kinds of recycled views apart.
		override fun getSectionHeaderViewType(section: Int): Int {
			return if (section == 0 && regularListHeaderCells.isNotEmpty()) {
				1
			} else {
				0
			}
		}

		override fun getSectionHeaderViewTypeCount(): Int {
			return 2
		}

		// The header section's pinned header is mHeaderSectionCell, an empty FrameLayout built in
		// onViewCreated.
		override fun getSectionHeaderView(section: Int, convertView: View?, parent: ViewGroup): View? {
			var listSection = section

			if (regularListHeaderCells.isNotEmpty()) {
				if (listSection == 0) {
					return mHeaderSectionCell
				}
				listSection--
			}

			if (mSectionedCollectibles != null) {
				// Sections without a matching title, because titles are null or shorter than the
				// sections, show "#".
				var sectionTitle = "#"
				if (mSectionTitles != null) {
					if (listSection < mSectionTitles!!.size) sectionTitle = mSectionTitles!![listSection]
				}
				val view: TextView
				if (convertView is TextView) {
					view = convertView
				} else {
					if (CLZApplication.DEBUG) {
						Log.w("List", "new SectionView")
					}
					view = LayoutInflater.from(activity).inflate(R.layout.listheaderview_dinges, parent, false) as TextView
				}
				// An empty sub-list still occupies a section, so its header is given zero size and
				// GONE visibility to take no space.
				if (listSection < mSectionedCollectibles!!.size && mSectionedCollectibles!![listSection].isEmpty()) {
					view.layoutParams = AbsListView.LayoutParams(0, 0)
					view.visibility = View.GONE
					view.text = sectionTitle
					return view
				}
				view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				view.visibility = View.VISIBLE
				view.text = sectionTitle
				return view
			} else {
				// Without sections the recycled or new view is reset to hidden and empty text, and
				// no header view is returned.
				val view = if (convertView == null) LayoutInflater.from(activity).inflate(R.layout.listheaderview_dinges, parent, false) as TextView else convertView as TextView
				view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				view.visibility = View.GONE
				view.text = ""
				return null
			}
		}

		fun updateSelection() {
		}

	}

	/**
	 * Flat adapter: positions below the header count are the header and totals views, and position
	 * p beyond them shows mCollectibles[p - header count].
	 */
	private val mListAdapter = object : BaseAdapter() {
		override fun getCount(): Int {
			// For example, header text, totals and 40 collectibles give 2 + 40 = 42 rows.
			return regularListHeaderCells.size + (mCollectibles?.size ?: 0)
		}

		// Header rows and positions past the end of the list give null rather than throwing.
		override fun getItem(position: Int): Any? {
			@Suppress("NAME_SHADOWING") var position = position

			if (regularListHeaderCells.isNotEmpty()) {
				position -= regularListHeaderCells.size
			}
			if (position < 0) return null

			mCollectibles?.apply {
				if (position < this.size) {
					return this[position]
				}
			}

			return null
		}

		// Ids are position + 1, so position 0 has id 1.
		override fun getItemId(position: Int): Long {
			return position.toLong() + 1
		}

		// Header rows are told apart by identity against mHeaderCell (type 1) and mTotalsCell
		// (type 2); a header row holding any other view throws, and collectible rows are type 0.
		override fun getItemViewType(position: Int): Int {
			if (position < regularListHeaderCells.size) {
				when (regularListHeaderCells[position]) {
					mHeaderCell -> return 1
					mTotalsCell -> return 2
					else -> error("unrecognized thinges")
				}
			}
			return 0
		}

		// Three types match the header, totals and collectible values returned above.
		override fun getViewTypeCount(): Int {
			return 3
		}

		// Header and totals rows return the one shared view each time instead of inflating a row.
		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
			val itemType = getItemViewType(position)
			when (itemType) {
				1, 2 -> return regularListHeaderCells[position]

				0 -> {
					val listViewItem: IListViewItem
					if (convertView is IListViewItem) {
						listViewItem = convertView
					} else {
						if (CLZApplication.DEBUG) {
							Log.w("List", "new Normal ListViewItem for position $position")
						}

						val context = this@CollectibleListFragment.context!!
						listViewItem = getNewListViewItemForContext(context, parent!!)
					}
					// nrm is the flat collectible index, used both for the data and for the
					// selection bit.
					val nrm = position - regularListHeaderCells.size
					listViewItem.prepareForReuse()
					val partialResult = mCollectibles!![nrm]
					listViewItem.setCollectible(partialResult, collectibleListFragmentOptions!!, mPrefs, filePathHelper)
					if (partialResult.fullCoverPath.isNullOrEmpty()) {
						if (partialResultLoadNoCoverListener != null) {
							partialResultLoadNoCoverListener!!.partialResultHasNoCover(partialResult)
						}
					}

					// Whenever a selection bitset exists its bit decides the background and the
					// highlight is not drawn.
					if (selectionBitSet != null) {
						listViewItem.setBackgroundForSelected(selectionBitSet!!.get(nrm))
					} else {
						if ((showHighlightedCells && partialResult == highlightedResult) || partialResult == brieflyHighlightedResult) {
							listViewItem.setBackgroundForHighlighted(true)
						} else {
							listViewItem.setBackgroundForHighlighted(false)
						}
					}
					return listViewItem.view
				}
			}
			error("Unhandled view type $itemType for position $position")
		}

		fun updateSelection() {
		}
	}

	/**
	 * When false, only the briefly highlighted result is drawn highlighted; the picked result is
	 * not.
	 */
	var showHighlightedCells: Boolean = true
		private set

	/**
	 * Read by every cell type when it draws its selection background; only setInSelectionMode also
	 * redraws cells.
	 */
	var mInSelectionMode: Boolean = false
		private set

  private var resultToHighlightBriefly: PartialResult? = null

  /**
   * Receives pixel deltas from the two ListViews through PixelScrollDetector and vertical dy from
   * the two recycler views.
   */
  private var scrollListener: OnScrollListener? = null

	var mSectionTitles: List<String>? = null
		private set

  private var mListTopBarListener: ListTopBarListener? = null

	var slider: Slider? = null

	var toggleThumbLayoutImageButton: ImageButton? = null

  private var _topBarTextViewText: CharSequence? = null

	/**
	 * The top bar shows either breadcrumbs or plain text: setting the text resets this to empty,
	 * and setBreadCrumbData clears the text.
	 */
	private var mBreadCrumbData: BreadCrumbData = BreadCrumbData.empty

	private var mTopBarFolderText: String = ""

	private var mTopBarFolderCountText: String = ""

  /**
   * Without an activity the call returns before the flag changes. Leaving selection mode drops the
   * bitset before redrawing so no cell keeps a selection mark; entering clears list choices,
   * redraws, and clears the picked highlight so highlight and selection are not shown together.
   */
  override fun setInSelectionMode(inSelectionMode: Boolean) {
    if (activity == null) {
      return
    }
    mInSelectionMode = inSelectionMode
    if (!inSelectionMode) {
      selectionBitSet = null
      mListAdapter.notifyDataSetChanged()
      // mCurrentThumbLayout is only assigned in onViewCreated, so this !! throws if selection mode
      // changes before the view has been created.
      mCurrentThumbLayout!!.notifyDataSetChanged()
      mSectionedListAdapter.notifyDataSetChanged()
      clearChoices()
    } else {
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
   * The text and link flag are always stored; views are updated only after the header text view
   * exists, and onResume reapplies the stored values.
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
      // Adapters are reloaded only when the text actually changes, because empty versus non-empty
      // text changes the number of header rows in every list.
      if (!CLZStringUtils.equals(previousHeaderText, headerText)) {
        headerViewTextChanged()
      }
    }
  }

  /**
   * Stored as pending; the grid layout applies it now if it knows its width, otherwise on its next
   * layout change.
   */
  fun setNumberOfThumbs(numberOfThumbs: Int) {
    mDesiredNumberOfThumbs = numberOfThumbs
    updateDesiredNumberOfThumbs()
  }

  /**
   * Each top bar setter stores its value and reapplies the whole top bar state; refreshTopBar does
   * nothing until the top bar view exists, so the values are applied later from onViewCreated.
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

  fun setShowHighlightedCells(showHighlightedCells: Boolean) {
    this.showHighlightedCells = showHighlightedCells
  }

  fun setResultToHighlightBriefly(result: PartialResult?) {
    resultToHighlightBriefly = result
  }

  /**
   * Does nothing before the view exists. The label switches to the prompt at zero, and the menu
   * button is enabled only when at least one item is selected.
   */
  override fun setNumSelected(numSelected: Int) {
    if (view == null) return

    if (numSelected == 0) {
      mNumSelectedTextView.text = "Tap to select"
    } else {
      mNumSelectedTextView.text = "$numSelected selected"
    }
    selectMenuButton.setEnabled(numSelected > 0)
  }

  /**
   * Both select button labels are set only once the view exists; calls before that are dropped.
   */
  override fun setSelectButtonToSelectAll() {
    if (view == null) return

    mSelectAllButton.text = "All"
  }

  override fun setSelectButtonToSelectNone() {
    if (view == null) return

    mSelectAllButton.text = "None"
  }

  /**
   * Showing plain text replaces any breadcrumbs.
   */
  fun setTopBarTextViewText(text: CharSequence?) {
    _topBarTextViewText = text
    mBreadCrumbData = BreadCrumbData.empty

    refreshTopBar()
  }

  /**
   * Assigns the list without reloading any adapter, unlike setCollectibles(list), which also
   * reloads.
   */
  fun setMCollectibles(MCollectibles: List<PartialResult>?) {
    mCollectibles = MCollectibles
  }

  /**
   * These setters assign fields directly and do not refresh any view or adapter.
   */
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
   * Sets only the flag; unlike setInSelectionMode it leaves the bitset and cell backgrounds as
   * they are.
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

  fun setMViewMode(MViewMode: ViewMode) {
    mViewMode = MViewMode
  }

	/**
	 * Taken from the application instance when the fragment is constructed.
	 */
	val mPrefs: Prefs = CLZApplication.instance.prefs

	private val database: Database = CLZApplication.instance.database

    /**
     * Read by the two inset padding helpers: when true, the system bar's bottom inset is added to
     * their padding.
     */
    private var bottomSystemBarMarginEnabled = false

    private lateinit var mSectionedListView: PinnedHeaderListView

    private var mTopBar: ListTopBar? = null

    private lateinit var cardViewRecyclerView: RecyclerView

    private val mThumbLayoutGreedo = ThumbLayoutGreedo()

    private lateinit var mSelectionBottomBar: LinearLayout

    lateinit var selectMenuButton: Button
        private set

    /**
     * Every cell type compares its bound result with this by equality when drawing the highlight.
     */
    var highlightedResult: PartialResult? = null
        internal set

	/**
	 * Drawn highlighted even when showHighlightedCells is false; brieflyHighlightIndex clears it
	 * again after one second.
	 */
	var brieflyHighlightedResult: PartialResult? = null
		private set

    /**
     * Index stored by scrollToIndex when it runs before the view exists; onResume uses it once and
     * clears it.
     */
    private var initialScrollTo: Int? = null

    /**
     * Redraws only if the result with the same id is currently bound in the shown view: the
     * ListViews need a full notify, the recycler views refresh just that adapter position. The
     * search stops at the first match.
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
            // The card layout's set of bound holders is searched; the holder's item view gives its
            // current adapter position for the refresh.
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

    /**
     * Ids in list order; throws when no list has been set.
     */
    override fun getAllCollectibles(): TIntList {
        val collectibles = TIntArrayList()
        for (i in mCollectibles!!.indices) {
            collectibles.add(mCollectibles!![i].id)
        }
        return collectibles
    }

    /**
     * For results [a, b, c] with bits 0 and 2 set this gives [a.id, c.id]; without a bitset it is
     * empty.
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

    /**
     * cardinality counts the set bits, so it is 0 without a bitset.
     */
    override fun getNumSelected(): Int {
        val localBitSet = selectionBitSet
        return localBitSet?.cardinality() ?: 0
    }

    fun getCollectibles(): List<PartialResult>? {
        return mCollectibles
    }

    /**
     * Holder of the cover wall's slider cell: a Slider and the totals text.
     */
    open inner class SliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val slider: Slider = itemView.findViewById<View>(R.id.slider) as Slider
        val totalsTextView: TextView = itemView.findViewById<View>(R.id.totalsTextView) as TextView
    }

    /**
     * Open so subclasses can return another slider cell; the view is inflated against the parent
     * without being attached, which the RecyclerView does itself.
     */
    open fun getNewSliderViewHolder(parent: ViewGroup): SliderViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.thumbview_scroller, parent, false)
        view.tag = -999
        return SliderViewHolder(view)
    }

    /**
     * Inflated once per view creation by onViewCreated as the totals row of the ListViews.
     */
    open fun getTotalsCell(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.mail_list_header_totalscell, parent, false)
    }

    /**
     * Passed to every list row bind; carries the sort option in effect when the collectibles were
     * set.
     */
    open class CollectibleListFragmentOptions(val sortOption: SortOption<*>)

    /**
     * Finds the sub-collection whose hash matches the current collection and uses its type, or 0
     * when none matches. requireNonNull throws a NullPointerException when no sort configuration
     * is saved for that type. The database call runs on the caller's thread.
     */
    open fun getCollectibleListFragmentOptions(): CollectibleListFragmentOptions {
        val subCollectionBase = database.helper.nonSuspendGetSubCollections().firstOrNull {
            it.hash == mPrefs.currentCollectionHash
        }

        val type = subCollectionBase?.collectionTypeId ?: 0

        val sortOption = Objects.requireNonNull(mPrefs.getSavedSortOptionConfig(type))
        return CollectibleListFragmentOptions(sortOption)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * With a retained instance the top bar from an earlier view may still be referenced here, and
     * it is invalidated on re-attach.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        mTopBar?.invalidate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    /**
     * Detaches both thumb layouts and the card layout so the destroyed recycler views drop
     * adapters, layout managers, decorations and listeners; cardViewLayout must already be
     * initialized here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mThumbLayoutGreedo.deattachFromRecyclerView()
        mCurrentThumbLayout?.deattachFromRecyclerView()
        cardViewLayout.detachRecyclerView(cardViewRecyclerView)
    }

    /**
     * Reapplies the stored header text so header views match values set while no view existed.
     */
    override fun onResume() {
        super.onResume()
        setListHeaderViewText(mHeaderText, mShowHeaderLink)

        val scrollTo = initialScrollTo
        if (scrollTo != null) {
            // Scroll once the shown list has been laid out
            mCurrentlyShownListView?.post {
                // Posting waits until the shown list has been laid out; ListViews select a row and
                // recycler views scroll to a position.
                when (val shownView = mCurrentlyShownListView) {
                    is ListView -> shownView.setSelection(scrollTo)
                    is RecyclerView -> shownView.scrollToPosition(scrollTo)
                }
            }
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
     * Number of 55 dp cells that fit across the cover wall; for a width of 1080 px at 3 px per dp
     * this is 1080 / 165 = 6. It is 0 without a view or before layout.
     */
    val maxThumbsForCurrentWidth: Int
        get() {
            view ?: return 0

            val totalWidth = mThumbRecyclerView.width
            return totalWidth / CLZUtils.convertDpToPixel(55)
        }

    /**
     * Rebuilt on every call, header cell first and totals second; the !! needs onViewCreated to
     * have built both cells before text or totals make them count.
     */
    val regularListHeaderCells: List<View>
        get() {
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
     * Header row count may have changed, so both ListView adapters and the card grid reload.
     */
    fun headerViewTextChanged() {
        mSectionedListAdapter.notifyDataSetChanged()
        mListAdapter.notifyDataSetChanged()

        cardViewLayout.reloadData()
    }

    /**
     * The selection bar show and hide calls do nothing before the view exists.
     */
    override fun hideSelectionBottomBar() {
        if (view == null) {
            return
        }

        mSelectionBottomBar.visibility = View.GONE
    }

    override fun getMinimumSizeDp(): Size {
        return Size(200, 200)
    }

    /**
     * requireView throws when no view is attached.
     */
    override fun getResizableView(): View {
        return requireView()
    }

	/**
	 * Null means no sectioned view exists, and LIST mode falls back to the flat list.
	 */
	private var mSectionedCollectibles: List<List<PartialResult>>? = null

	/**
	 * Handed to every list row so it can resolve cover files.
	 */
	private val filePathHelper: FilePathHelper = CLZApplication.instance.filePathHelper

	/**
	 * Refreshed on every full setCollectibles; the list adapters dereference it with !!, so rows
	 * must not bind before the first call.
	 */
	@get:JvmName("getCurrentCollectibleListFragmentOptions")
	var collectibleListFragmentOptions: CollectibleListFragmentOptions? = null
		private set

	/**
	 * Both ListViews share this detector and forward its pixel deltas to scrollListener.
	 */
	private val listViewScrollListener = object : PixelScrollDetector() {
		override fun onScroll(view: AbsListView, pixels: Int) {
			scrollListener?.onListViewScroll(pixels)
		}
	}

	/**
	 * Both recycler views share this listener; only vertical movement is forwarded.
	 */
	private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
		override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
			super.onScrolled(recyclerView, dx, dy)
			scrollListener?.onListViewScroll(dy)
		}
	}

	/**
	 * A retained instance keeps all fields, including data and the old lateinit views, across
	 * configuration changes; onViewCreated assigns the views anew.
	 */
	init {
		retainInstance = true
	}

	/**
	 * For sections of sizes [3, 4, 2], section 2 row 1 gives 3 + 4 + 1 = 8. Sections past the last
	 * one are capped, so only existing sub-lists are summed.
	 */
	private fun convertSectionedToFlatIndex(section: Int, row: Int): Int {
		// Adds up the rows of all sections before the given one
		var index = 0
		for (i in 0 until min(section, mSectionedCollectibles?.size ?: 0)) {
			index += mSectionedCollectibles!![i].size
		}
		index += row
		return index
	}

    companion object {

		private fun clearBrieflyHighlight(clf: CollectibleListFragment) {
			clf.brieflyHighlightedResult = null
			clf.updateHighlightForAllVisibleCells()
		}

		private fun scrollToPendingIndex(clf: CollectibleListFragment, index: Int) {
			clf.scrollToIndex(index)
		}

		/**
		 * The selection bar buttons are routed through these helpers; both do nothing when no
		 * selection listener is set.
		 */
		private fun selectAllPressed(clf: CollectibleListFragment, v: View) {
			clf.mSelectionModeListener?.selectAllButtonPushed(clf)
		}

		private fun menuPressed(clf: CollectibleListFragment, v: View) {
			clf.mSelectionModeListener?.menuButtonPushed(clf, clf.selectMenuButton)
		}

        /**
         * Traced values: COLLECTIBLE 0, ALL_COLLECTIBLES 1, HEADER 1, TOTALS 2, matching the 0, 1
         * and 2 that mListAdapter returns for collectible, header and totals rows.
         */
        private const val LIST_VIEWTYPE_COLLECTIBLE = 0
        private const val LIST_VIEWTYPE_ALL_COLLECTIBLES = LIST_VIEWTYPE_COLLECTIBLE + 1
        private const val LIST_VIEWTYPE_HEADER = LIST_VIEWTYPE_ALL_COLLECTIBLES
        private const val LIST_VIEWTYPE_TOTALS = LIST_VIEWTYPE_HEADER + 1

        /**
         * Position 0 of the cover wall is the slider (0); each cover cell is 1.
         */
        private const val VIEWTYPE_THUMB_SLIDER = 0
        private const val VIEWTYPE_THUMB_IMAGE = VIEWTYPE_THUMB_SLIDER + 1

        /**
         * Card types trace to header 0, cell 1 and totals 2; the card layout's headerCells uses
         * the same 0 and 2.
         */
        private const val VIEWTYPE_CARD_HEADER = 0
        private const val VIEWTYPE_CARD_CELL = VIEWTYPE_CARD_HEADER + 1
        private const val VIEWTYPE_CARD_TOTALS = VIEWTYPE_CARD_CELL + 1

        /**
         * The same 55 dp minimum appears as a literal in the thumb width and span calculations.
         */
        private const val THUMB_COVER_MIN_SIZE_DP = 55

    }

  /**
   * Row height from resources, used to centre a scrolled-to row: offset = (list height - row
   * height) / 2.
   */
  private var mListViewHeight = 0

  private var mGridViewHeight = 0

  private lateinit var mFrameLayout : FrameLayout

  private lateinit var tabletAddAnchor: View

  private lateinit var tabletSyncAnchor: View

  /**
   * Non-null means a totals row is shown, through showTotals, in the lists and the card grid.
   */
  private var totalsText: CharSequence? = null

  @SuppressLint("CutPasteId")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    mFrameLayout = view.findViewById(R.id.collectiblelistfragment_framelayout)!!
    mThumbRecyclerView = view.findViewById(R.id.collectiblelistfragment_gridview)!!
    mSectionedListView = view.findViewById(R.id.collectiblelistfragment_sectionedlistview)!!
    mListView = view.findViewById(R.id.collectiblelistfragment_listview)!!
    tabletAddAnchor = view.findViewById(R.id.tablet_add_anchor)!!
    tabletSyncAnchor = view.findViewById(R.id.tablet_sync_anchor)!!
    mTopBar = view.findViewById(R.id.topBarFragment)
    mTopBar?.listTopBarListener = this
    refreshTopBar()
    val layout: ViewGroup = view as ViewGroup
    mTotalsCell = getTotalsCell(layout)
    mTotalsTextView = mTotalsCell!!.findViewById(R.id.totalsTextView)
    // Reapplies totals set while no view existed, which a retained instance can hold.
    mTotalsTextView?.text = totalsText;

    val inflater = LayoutInflater.from(layout.context)

    // Inflated without a parent so it is a free-standing view that the ListViews return as their
    // header row.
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
    // The span covers the whole text, and LinkMovementMethod is what delivers taps on the span to
    // onClick.
    spannableString.setSpan(clickableSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    mHeaderCellLinkTextView?.text = spannableString
    mHeaderCellLinkTextView?.movementMethod = LinkMovementMethod.getInstance()

    // Empty cell returned as the pinned header of the sectioned list's header section.
    mHeaderSectionCell = FrameLayout(layout.context)

    // RECYCLE VIEW
    cardViewLayout = getNewCardViewLayout(layout.context);
    cardViewRecyclerView = view.findViewById(R.id.cardViewRecyclerView)!!
    // Keep at most 16 recycled views of view type 1 in each pool
    cardViewRecyclerView.recycledViewPool.setMaxRecycledViews(1, 16)

    mThumbRecyclerView.recycledViewPool.setMaxRecycledViews(1, 16)

    val color1 = layout.context.getColor(R.color.textColorSecondary)
    val color2 = layout.context.getColor(R.color.colorPrimary)

    // Builds a fast scroller for the card grid; the returned object is not kept.
    RFastScroller(cardViewRecyclerView, color1, color2)
    cardViewLayout.attachToRecyclerView(cardViewRecyclerView)
    mSelectionBottomBar = view.findViewById(R.id.selectionBottomBar)!!
    mSelectAllButton = view.findViewById(R.id.selectAllButton)!!
    mNumSelectedTextView = view.findViewById(R.id.numSelectedTextView)!!
    selectMenuButton = view.findViewById(R.id.selectionMenuButton)!!
    // Setup all thumb layout types, not just the preferred.
    getThumbLayoutGrid().initialize()
    mThumbLayoutGreedo.initialize()
    // Both layouts were initialized above so the toggle can switch between them; the saved style
    // only picks which one attaches now.
    val thumbLayout = if (mPrefs.getThumbnailViewLayoutStyle() === ThumbViewLayoutStyle.GRID) getThumbLayoutGrid() else mThumbLayoutGreedo
    mCurrentThumbLayout = thumbLayout
    mCurrentThumbLayout?.attachToRecyclerView()
    // Applies any column count requested before the view existed.
    updateDesiredNumberOfThumbs()
    hideSelectionBottomBar()
    mSelectAllButton.setOnClickListener { selectAllPressed(this, it) }
    selectMenuButton.setOnClickListener { menuPressed(this, it) }
    mSectionedListView.setOnScrollListener(listViewScrollListener)
    mListView.setOnScrollListener(listViewScrollListener)
    mThumbRecyclerView.setOnScrollListener(recyclerViewScrollListener)
    cardViewRecyclerView.setOnScrollListener(recyclerViewScrollListener)
    refreshTopBar()
    // Each inset handler pads the bottom by the system window inset on top of the initial padding,
    // and clipToPadding false lets rows scroll through that padding so the last row can rise above
    // the navigation bar.
    mSectionedListView.clipToPadding = false
    mSectionedListView.doOnApplyWindowInsetsPadding { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    mListView.clipToPadding = false
    mListView.doOnApplyWindowInsetsPadding { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    mThumbRecyclerView.clipToPadding = false
    mThumbRecyclerView.doOnApplyWindowInsetsPadding { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    cardViewRecyclerView.clipToPadding = false
    cardViewRecyclerView.doOnApplyWindowInsetsPadding { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    mSelectionBottomBar.doOnApplyWindowInsetsPadding { v, insets, padding ->
      v.setPadding(padding.left, padding.top, padding.right, padding.bottom + insets.systemWindowInsetBottom)
    }
    val sherlockFragmentActivity = activity
    val filterHeaderView = TextView(sherlockFragmentActivity)
    filterHeaderView.text = ""
    // A one-panel layout has nothing beside the list to show the picked item, so the picked
    // highlight is turned off there.
    showHighlightedCells = mLayout != MainLayoutActivity.Layout.ONE_PANEL
    mListView.isFastScrollEnabled = true
    mListView.adapter = mListAdapter
    mListView.onItemClickListener = object : AdapterView.OnItemClickListener {
      // Taps on header rows give a negative index and are ignored. Outside selection mode the tap
      // reports a pick and highlights the result; in selection mode it flips that bit and redraws.
      override fun onItemClick(adapterView: AdapterView<*>?, view: View, position: Int, id: Long) {
        val index = position - regularListHeaderCells.size
        if (index < 0) {
          return
        }
        if (!mInSelectionMode) {
          mListAdapter.updateSelection()
          if (mCollectibles != null) {
            onCollectiblePickedListener?.onPick(this@CollectibleListFragment, mCollectibles!!, index)
          }
          setHighlightedResult(mCollectibles?.get(index))
        } else {
          if (selectionBitSet == null) {
            // The BitSet size is only an initial capacity; bits past it still work.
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
      // A long press on a collectible flips its bit whether or not selection mode is on, then
      // reports a long pick. Returning true consumes the press so no tap follows.
      override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        val index = position - regularListHeaderCells.size
        if (index >= 0) {
          mListAdapter.updateSelection()
          mListAdapter.notifyDataSetChanged()
          if (selectionBitSet == null) {
            selectionBitSet = BitSet(if (mCollectibles == null) 0 else mCollectibles!!.size)
          }
          selectionBitSet?.flip(index)
          if (mCollectibles != null) {
            onCollectiblePickedListener?.onLongPick(this@CollectibleListFragment, mCollectibles!!, index)
          }
        }
        return true
      }
    }
    // SECTIONED
    mSectionedListView.isFastScrollEnabled = true
    mSectionedListView.adapter = mSectionedListAdapter
    mSectionedListView.onItemClickListener = object : com.renvinia.android.util.PinnedHeaderListView.OnItemClickListener {
      override fun onSectionClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {}
      // Here position is the section index; the header section is subtracted first, so a tap
      // inside it gives -1 and is ignored.
      override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, row: Int, id: Long) {
        var position = position
        if (regularListHeaderCells.size > 0) {
          position -= 1
        }
        if (position < 0) {
          return
        }
        if (!mInSelectionMode) {
          mSectionedListAdapter.updateSelection()
          if (mCollectibles != null) {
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
      // The bit is flipped and then set to true, so a long press always leaves the item selected,
      // even when it was selected before.
      override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, row: Int, id: Long, flatPos: Int) {
        var position = position
        if (regularListHeaderCells.size > 0) {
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
        selectionBitSet?.set(index, true)
      }
    }

    // SET VIEW MODE
    mCurrentlyShownListView = when (mViewMode) {
      ViewMode.LIST -> if (mSectionedCollectibles != null) mSectionedListView else mListView
      ViewMode.COVERWALL -> mThumbRecyclerView
      ViewMode.CARDVIEW -> cardViewRecyclerView
    }
    mListViewHeight = resources.getDimension(R.dimen.listviewitem_height).toInt()
    mGridViewHeight = resources.getDimension(R.dimen.gridviewitem_height).toInt()
    // Column count from the pick listener, defaulting to 1 when no listener is set yet.
    mDesiredNumberOfThumbs = onCollectiblePickedListener?.getNumberOfHorizontalThumbs() ?: 1
    updateDesiredNumberOfThumbs()
    val desiredViewMode = mPrefs.getSavedViewMode()
    // The saved view mode replaces mViewMode, without carrying over a scroll position.
    setViewMode(desiredViewMode, false)
  }

    /**
     * Saved in prefs by the toggle popup.
     */
    enum class ThumbViewLayoutStyle(val id: Int) {
        GRID(0),
        GREEDO(1)
        ;


        companion object {
            /**
             * Any id other than GREEDO's maps to GRID.
             */
            fun getStyleForId(id: Int): ThumbViewLayoutStyle {
                return if (id == GREEDO.id) GREEDO else GRID
            }
        }
    }

    // Pads the view above the bottom system bar and lifts the tablet add/sync anchors with it.
    private fun applyTabletAnchorInsets(fragment: CollectibleListFragment, view: View, insets: WindowInsetsCompat, padding: InitialPadding) {
        // With the bottom margin on and a 48 px inset at 2 px per dp, the add anchor margin
        // becomes 88 + 48 = 136 px and the sync anchor 228 + 48 = 276 px.
        val bottom = if (fragment.bottomSystemBarMarginEnabled) {
            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        } else {
            0
        }
        // Padding and margins are only written when they differ, so repeated inset passes do not
        // re-apply the same values.
        if (view.paddingBottom != padding.bottom + bottom) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding.bottom + bottom)
        }

        val addAnchorMargin = CLZUtils.convertDpToPixel(44) + bottom
        val syncAnchorMargin = CLZUtils.convertDpToPixel(114) + bottom

        val addAnchorParams = fragment.tabletAddAnchor.layoutParams as ViewGroup.MarginLayoutParams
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
        // Bottom padding is the view's initial padding plus the bottom system bar inset when the
        // margin is enabled, or just the initial padding otherwise.
        val bottomPadding = padding.bottom +
                (if (fragment.bottomSystemBarMarginEnabled) insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom else 0)
        if (view.paddingBottom != bottomPadding) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottomPadding)
        }
    }

    /**
     * Does nothing while mTopBar is null, so the setters can run before the view exists;
     * onViewCreated calls this again once the bar is found.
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

    /**
     * Reloads all four views; returns without a view, since the lateinit lists may not be assigned
     * yet.
     */
    private fun reloadLists() {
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
     * Takes the index as an IntRef and reads its current element when called.
     */
    private fun scrollCardViewToIndex(fragment: CollectibleListFragment, index: Ref.IntRef) {
        fragment.cardViewLayout.scrollCollectibleIndexToTop(index.element)
    }

    private fun updateHighlightsAfterViewMode(fragment: CollectibleListFragment) {
        fragment.updateHighlightForAllVisibleCells()
    }

    /**
     * Compares the list size with the number of set bits; an empty list with no bitset gives 0 ==
     * 0, so true.
     */
    override fun areAllCollectiblesSelected(): Boolean {
        return (mCollectibles ?: emptyList()).size == getNumSelected()
    }

    /**
     * The index must be inside the list or the lookup throws. The highlight is drawn at once and
     * cleared one second later on the main thread; each call posts its own timer, so an earlier
     * call's timer also clears a later call's highlight.
     */
    fun brieflyHighlightIndex(index: Int) {
        val collectibles = getCollectibles() ?: return

        val result = collectibles[index]
        if (result != null) {
            brieflyHighlightedResult = result

            updateHighlightForAllVisibleCells()

            val handler = Handler(Looper.getMainLooper())
            val runnable = Runnable {
                brieflyHighlightedResult = null
                updateHighlightForAllVisibleCells()
            }
            handler.postDelayed(runnable, 1000)
        }
    }

    private fun toggleThumbnailViewLayout() {
        // The popup marks the current style. Choosing one saves it to prefs, detaches the current
        // layout before attaching the other, dismisses the popup and updates the toggle icon. It
        // is anchored below the toggle button.
        val rootView = view ?: return

        val inflater = LayoutInflater.from(rootView.context)

        val layout: View = inflater.inflate(R.layout.toggle_thumbview_popup, rootView as ViewGroup, false)
        val flexLayoutLayout = layout.findViewById<View>(R.id.flexLayoutView)!!
        val gridLayoutLayout = layout.findViewById<View>(R.id.gridLayoutView)!!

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

            mCurrentThumbLayout?.deattachFromRecyclerView()
            mCurrentThumbLayout = mThumbLayoutGreedo
            mCurrentThumbLayout?.attachToRecyclerView()

            popupWindow.dismiss()
            toggleThumbLayoutImageButton?.setImageResource(R.drawable.ic_flexlayout24)
        }

        gridLayoutLayout.setOnClickListener {
            mPrefs.setThumbnailViewLayoutStyle(ThumbViewLayoutStyle.GRID)

            mCurrentThumbLayout!!.deattachFromRecyclerView()
            mCurrentThumbLayout = getThumbLayoutGrid()
            mCurrentThumbLayout?.attachToRecyclerView()

            popupWindow.dismiss()
            toggleThumbLayoutImageButton?.setImageResource(R.drawable.ic_gridlayout24)
        }

        // Focusable and outside-touchable so a tap outside dismisses the popup.
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true

        popupWindow.showAsDropDown(toggleThumbLayoutImageButton)
    }

    /**
     * The grid layout applies pending column counts; the greedo layout's version does nothing.
     */
    private fun updateDesiredNumberOfThumbs() {
        mCurrentThumbLayout?.updateDesiredNumberOfThumbs()
    }

    /**
     * Recycler layouts redraw their bound holders directly, while the ListViews need a full notify
     * to rebind visible rows.
     */
    private fun updateHighlightForAllVisibleCells() {
        if (view == null) return

        mCurrentThumbLayout?.updateHighlightForAllVisibleCells()
        cardViewLayout.updateHighlightForAllVisibleCells()

        updateHighlightForAllVisibleSectionedListCells()
        updateHightlightForAllVisisbleRegularListCells()
    }

    private fun updateHighlightForAllVisibleSectionedListCells() {
        mSectionedListAdapter.notifyDataSetChanged()
    }

    private fun updateHightlightForAllVisisbleRegularListCells() {
        mListAdapter.notifyDataSetChanged()
    }

    /**
     * Same spread as the highlight update, but for selection marks.
     */
    private fun updateSelectionBackgroundForAllVisibleCells() {
        mCurrentThumbLayout?.updateBackgroundsForAllVisibleCells()

        cardViewLayout.updateBackgroundsForAllVisibleCells()

        mSectionedListAdapter.notifyDataSetChanged()
        mListAdapter.notifyDataSetChanged()
    }

    private fun updateViewIcon() {
        setTopBarViewMode(mViewMode)
    }

    /**
     * Card cells report taps here; the position is already a flat collectible index.
     */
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

    /**
     * Called from setInSelectionMode, which only requires an activity, so the list views may not
     * exist yet.
     */
    fun clearChoices() {
        if (::mListView.isInitialized) {
            mListView.clearChoices()
        }
        if (::mSectionedListView.isInitialized) {
            mSectionedListView.clearChoices()
        }
    }

    /**
     * Uses empty lists rather than null, with no header, totals, folder or step, so the header and
     * totals rows disappear and the breadcrumbs reset.
     */
    fun clearList() {
        setCollectibles(ArrayList(), ArrayList(), ArrayList(), null, false, null, null, null)
        setBreadCrumbData(BreadCrumbData.empty)
    }

    /**
     * Open so subclasses can lay out the slider's totals differently.
     */
    open fun configureTotalsInSlider(holder: SliderViewHolder) {
        holder.totalsTextView.text = totalsText
    }

    /**
     * Forwards the end of a resize to the current thumb layout, where the grid rebinds its cells.
     */
    fun didStopResizing() {
        mCurrentThumbLayout?.didStopResizing()
    }

    fun scrollToIndex(index: Int) {
        // Without a view the index is kept for onResume and used once there.
        if (view == null) {
            initialScrollTo = index
            return
        }

        if (mCurrentlyShownListView == null) {
            return
        }
        // Indices outside the flat list are ignored.
        if (index < 0 || index >= mCollectibles.orEmpty().size) {
            return
        }
        if (mCurrentlyShownListView == null) {
            return
        }

        var indexForScroll = index
        var offset = 0
        // Adds one row for each section header up to and including the target's section. For
        // sections [3, 4] and index 5, the running index is 2 after section 0 and -2 after section
        // 1, so two headers are added and the row becomes 7.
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
            // Offset centres the row: a 1000 px list with 100 px rows gives (1000 - 100) / 2 =
            // 450.
            if (mSectionedListView.height > 0) {
                offset = (mSectionedListView.height - mListViewHeight) / 2
            }
            // With header cells, one more for the header section's own pinned header, then one per
            // header row; with two header cells, 7 becomes 10.
            if (regularListHeaderCells.size > 0) {
                ++indexForScroll
                // X header rows added offset
                indexForScroll += regularListHeaderCells.size
            }
            val firstVisiblePosition = mSectionedListView.firstVisiblePosition
            val lastVisiblePosition = mSectionedListView.lastVisiblePosition
            if (indexForScroll < firstVisiblePosition || indexForScroll > lastVisiblePosition) {
                // Scrolls only when the row is off screen, delayed 200 ms.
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
            if (mCurrentThumbLayout != null) {
                // scroll to index no matter what
                mCurrentThumbLayout?.scrollCollectibleIndexToTop(indexForScroll)
            }
        } else if (mCurrentlyShownListView == cardViewRecyclerView) {
            // The card grid adds its own header count and centres on the flat index.
            cardViewLayout.scrolCollectibleIndexToMiddle(index)
        }
    }

    /**
     * Same row conversion as scrollToIndex, but nothing is deferred when there is no view, and it
     * returns early when the row is already visible.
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
            // Visible positions include header cells, while index does not; the scroll itself is
            // posted until after layout.
            val firstVisiblePosition = cardViewLayout.firstVisiblePosition
            val lastVisiblePosition = cardViewLayout.lastVisiblePosition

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
     * Every view is scrolled, not only the shown one, and each scroll is posted so it runs after
     * pending layout; the card grid scrolls smoothly.
     */
    fun scrollToTop() {
        if (view == null) {
            return
        }

        mSectionedListView.post { mSectionedListView.setSelectionFromTop(0, 0) }
        mListView.post { mListView.setSelectionFromTop(0, 0) }
        mThumbRecyclerView?.post { mCurrentThumbLayout!!.scrollCollectibleIndexToTop(0) }
        cardViewRecyclerView.post { cardViewRecyclerView.smoothScrollToPosition(0) }
    }

    /**
     * Order matters: options are refreshed first because list rows read them with !!, totals are
     * stored before the header text so header rows are counted correctly, and the card span is
     * recomputed because its decoration stores the header count. setViewMode then picks the view,
     * which may switch between sectioned and flat lists as the size crosses 25, and every adapter
     * is reloaded last.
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

        setViewMode(mViewMode, false)

        mCurrentThumbLayout?.updateWithCollectibles(
            mSectionedCollectibles ?: emptyList(),
            mCollectibles ?: emptyList()
        )

        mListAdapter.notifyDataSetChanged()
        mSectionedListAdapter.notifyDataSetChanged()

        mCurrentThumbLayout?.notifyDataSetChanged()
    }

    /**
     * Breadcrumbs replace any plain top bar text.
     */
    fun setBreadCrumbData(data: BreadCrumbData) {
        mBreadCrumbData = data
        _topBarTextViewText = ""
        refreshTopBar()
    }

    fun setBottomSystemBarMarginEnabled(bottomSystemBarMarginEnabled: Boolean) {
        this.bottomSystemBarMarginEnabled = bottomSystemBarMarginEnabled
    }

    /**
     * The result is stored even without a view; cells are redrawn only once the view exists.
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

    fun setBrieflyHighlightedResult(result: PartialResult?) {
        brieflyHighlightedResult = result
    }

    enum class ThumbViewScaleType {
        ASPECT_FILL,
        ASPECT_FIT
    }

    /**
     * With savePosition, the first visible collectible's flat index is captured from the current
     * view and restored in the new one; -1 means nothing is restored.
     */
    fun setViewMode(viewMode: ViewMode, savePosition: Boolean) {
        var firstShownPosition = -1
        if (savePosition && mCurrentlyShownListView != null) {
            if (mCurrentlyShownListView == mSectionedListView) {
                firstShownPosition = mSectionedListView.firstVisiblePosition
                // Removes the header rows and the header section's pinned header, then the
                // collectible section headers above. First visible 10 with one header cell gives
                // 8; sections [3, 4, 5] take 8 to 5, 1, -4, so three headers are counted and the
                // result is 5.
                if (firstShownPosition != 0) {
                    if (regularListHeaderCells.size > 0) {
                        firstShownPosition -= regularListHeaderCells.size + 1
                    }
                    // Count the section headers that lie before the first visible collectible
                    var tempFirstShownPos = firstShownPosition
                    var pinnedHeadersUsed = 0
                    for (i in mSectionedCollectibles.orEmpty().indices) {
                        pinnedHeadersUsed++
                        tempFirstShownPos -= mSectionedCollectibles!![i].size
                        if (tempFirstShownPos <= 0) {
                            break
                        }
                    }
                    firstShownPosition -= pinnedHeadersUsed
                }
            } else if (mCurrentlyShownListView == mListView) {
                firstShownPosition = mListView.firstVisiblePosition
                if (regularListHeaderCells.isNotEmpty()) {
                    firstShownPosition -= regularListHeaderCells.size
                }
            } else if (mCurrentlyShownListView == mThumbRecyclerView) {
                firstShownPosition = mCurrentThumbLayout?.getFirstVisibleCollectibleIndex() ?: -1
            } else if (mCurrentlyShownListView == cardViewRecyclerView) {
                firstShownPosition = cardViewLayout.firstVisibleCollectibleIndex
            }
        }
        Log.e("FirstShownIndex", firstShownPosition.toString())
        mViewMode = viewMode
        // Without a view only the mode and top bar icon change; the views switch when
        // onViewCreated applies the saved mode.
        if (view != null) {
            mListView.clearAnimation()
            mSectionedListView.clearAnimation()
            mThumbRecyclerView.clearAnimation()
            mListView.visibility = View.GONE
            mSectionedListView.visibility = View.GONE
            mThumbRecyclerView.visibility = View.GONE
            cardViewRecyclerView.visibility = View.GONE
            val collectiblesSize = mCollectibles?.size ?: 0
            when (viewMode) {
                // The sectioned list needs sections and more than 25 collectibles; with exactly 25
                // the flat list is shown.
                ViewMode.LIST -> if (mSectionedCollectibles != null && collectiblesSize > 25) {
                    mSectionedListView.visibility = View.VISIBLE
                    mSectionedListAdapter.notifyDataSetChanged()
                    mFrameLayout.bringChildToFront(mSectionedListView)
                    // Adds the section headers back so the flat index lands on the same
                    // collectible in the sectioned list.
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
                        mSectionedListView.setSelection(firstShownPosition + pinnedHeadersUsed)
                    }
                    mCurrentlyShownListView = mSectionedListView
                } else {
                    mListView.visibility = View.VISIBLE
                    mListAdapter.notifyDataSetChanged()
                    mFrameLayout.bringChildToFront(mListView)
                    // Header rows are added back before selecting on the flat list.
                    if (firstShownPosition != -1 && regularListHeaderCells.isNotEmpty()) {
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
                        val finalFirstShownPosition = firstShownPosition
                        // Posted with a 10 ms delay so the thumb layout manager has the new data
                        // when it scrolls.
                        mThumbRecyclerView.postDelayed(
                            Runnable {
                                mCurrentThumbLayout!!.scrollCollectibleIndexToTop(finalFirstShownPosition)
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
                        // Posted so the card grid has reloaded before scrolling.
                        cardViewRecyclerView.post(
                            Runnable {
                                cardViewLayout.scrollCollectibleIndexToTop(firstShownPosition)
                            }
                        )
                    }
                    mCurrentlyShownListView = cardViewRecyclerView
                }
            }
        }
        updateViewIcon()
        // A layout request is posted so the newly visible view is measured in the next pass.
        view?.post(Runnable { view?.requestLayout() })
    }

    override fun showSelectionBottomBar() {
        if (view == null) return
        mSelectionBottomBar.visibility = View.VISIBLE
    }

    fun showTotals(): Boolean {
        return totalsText != null
    }

    /**
     * When every item is selected, all bits are cleared; otherwise all are set, so 2 of 5 selected
     * becomes 5 of 5. Throws when no list is set.
     */
    override fun toggleSelection() {
        if (selectionBitSet == null) {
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

    /**
     * Replaces only the flat list and reloads; sections and titles stay as they were.
     */
    fun setCollectibles(collectibles: List<PartialResult>?) {
        mCollectibles = collectibles
        reloadLists()
    }

    abstract fun getNewCardViewLayout(context: Context): CardViewLayout

    abstract fun getNewListViewItemForContext(context: Context, parent: ViewGroup): IListViewItem

    /**
     * Called in onViewCreated, and again each time the toggle chooses the grid, so it is expected
     * to return the same instance.
     */
    abstract fun getThumbLayoutGrid(): ThumbLayoutGrid

    abstract fun getThumbnailViewScaleType(): ThumbViewScaleType

    abstract fun showThumbViewStyleToggle(): Boolean

    /**
     * Grid layout whose cell list starts with the slider cell followed by one cell per
     * collectible; the scale type is kept for the cells.
     */
    inner class BasicThumbLayoutGrid(val scaleType: ImageView.ScaleType) : ThumbLayoutGrid() {
        var cellsToDisplay: List<ThumbCell> = emptyList()
        override val boundViewHolders = HashSet<ThumbViewHolderBase>()

        override val recyclerViewAdapter = BasicThumbLayoutGridAdapter(this, this@CollectibleListFragment)

        override fun notiftItemChanged(i: Int) {
            recyclerViewAdapter.notifyItemChanged(i)
        }

        /**
         * Three collectibles give four cells, slider included; sections are not used here.
         */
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

  /**
   * Cover cell holder that uses the binding's own highlight and selection overlays; boundPosition
   * is the flat index read against the selection bitset.
   */
  inner class NewThumbViewHolder(val binding: CollectibleListFragmentImageBinding) : ThumbViewHolderBase(binding.root) {
    var boundPosition = -1

    override fun updateBackgroundForHighlight() {
      if ((this@CollectibleListFragment.showHighlightedCells && boundPartialResult == highlightedResult) ||
          boundPartialResult == brieflyHighlightedResult) {
        binding.highlightView.visibility = View.VISIBLE
      } else {
        binding.highlightView.visibility = View.INVISIBLE
      }
    }

    override fun updateBackgroundForSelection() {
      if (mInSelectionMode) {
        if (selectionBitSet != null && selectionBitSet!!.get(boundPosition)) {
          binding.selectionView.visibility = View.VISIBLE
        } else {
          binding.selectionView.visibility = View.INVISIBLE
        }
      } else {
        binding.selectionView.visibility = View.INVISIBLE
      }
    }
  }

  /**
   * Card grid: owns the adapter, grid layout manager, span lookup and spacing decoration, and
   * changes the column count whenever the attached list's bounds change.
   */
  abstract inner class CardViewLayout {
    private val minCellWidthDp = 120
    /**
     * Holders currently bound; used to find a holder by result and to redraw visible cards.
     */
    val boundViewHolders = HashSet<CardViewHolder>()
    private val adapter = CollectibleListFragmentCardViewLayoutAdapter(this, this@CollectibleListFragment)
    var attachedRecyclerView: RecyclerView? = null

    /**
     * requireContext runs when the layout is constructed, so it has to be built while the fragment
     * is attached, as onViewCreated does.
     */
    val cardLayoutManager = CollectibleListFragmentCardViewLayoutCardLayoutManager(requireContext())
    private val lookup = CollectibleListFragmentCardViewLayoutSpanSizeLookup(this)
    private val onLayoutListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
      onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    init {
      cardLayoutManager.spanSizeLookup = lookup
    }

    /**
     * Starts at 10 columns; recomputeSpanCount replaces it once the width is known.
     */
    private var spacingItemDecoration = GridSpacingItemDecoration(
      10,
      CLZUtils.convertDpToPixel(6),
      true,
      headerCells.size
    )

    // Only recompute the column count when the list's bounds actually changed
    private fun onLayoutChanged(
      view: View,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int
    ) {
      if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
        recomputeSpanCount()
      }
    }

    val layoutManager: GridLayoutManager
      get() = cardLayoutManager

    /**
     * Remembers the recycler view so span recomputation can read its width.
     */
    fun attachToRecyclerView(attachedRecyclerView: RecyclerView) {
      attachedRecyclerView.adapter = adapter
      attachedRecyclerView.layoutManager = cardLayoutManager
      attachedRecyclerView.addItemDecoration(spacingItemDecoration)
      attachedRecyclerView.addOnLayoutChangeListener(onLayoutListener)

      this.attachedRecyclerView = attachedRecyclerView
    }

    /**
     * Removes everything attach added, so the view can be destroyed without holding this layout.
     */
    fun detachRecyclerView(recyclerView: RecyclerView) {
      recyclerView.adapter = null
      recyclerView.layoutManager = null
      recyclerView.removeItemDecoration(spacingItemDecoration)
      recyclerView.removeOnLayoutChangeListener(onLayoutListener)

      attachedRecyclerView = null
    }

    val numberOfHeaderCells: Int
      get() = headerCells.size

    // 0 marks the header text cell, 2 the totals cell
    val headerCells: List<Int>
      get() {
        val result = ArrayList<Int>()
        if (!TextUtils.isEmpty(mHeaderText)) {
          result.add(0)
        }
        if (showTotals()) {
          result.add(2)
        }
        return result
      }

    fun reloadData() {
      adapter.notifyDataSetChanged()
    }

    fun notifyItemChanged(position: Int) {
      adapter.notifyItemChanged(position)
    }

    fun notifyItemsChanged(startPosition: Int, count: Int) {
      adapter.notifyItemRangeChanged(startPosition, count)
    }

    /**
     * Subtracts header cells; with two header cells and the first one at the top this gives -2.
     */
    val firstVisibleCollectibleIndex: Int
      get() {
        val headerCells = numberOfHeaderCells
        return cardLayoutManager.findFirstVisibleItemPosition() - headerCells
      }

    val firstVisiblePosition: Int
      get() = cardLayoutManager.findFirstVisibleItemPosition()

    val lastVisiblePosition: Int
      get() = cardLayoutManager.findLastVisibleItemPosition()

    /**
     * The collectible index is shifted past the header cells and aligned to the top.
     */
    fun scrollCollectibleIndexToTop(positionToScrollTo: Int) {
      cardLayoutManager.scrollToPositionWithOffset(numberOfHeaderCells + positionToScrollTo, 0)
    }

    /**
     * Card height comes from any bound holder, or 0 when none is bound; a 1200 px list with 300 px
     * cards gives offset 450. Cards already visible are not scrolled.
     */
    fun scrolCollectibleIndexToMiddle(positionToScrollTo: Int) {
      var height = 0
      for (holder in boundViewHolders) {
        height = holder.itemView.height
      }
      val n = (cardViewRecyclerView.height - height) / 2
      val positionToScrollToModified = numberOfHeaderCells + positionToScrollTo
      val firstVisible = cardLayoutManager.findFirstVisibleItemPosition()
      val lastVisible = cardLayoutManager.findLastVisibleItemPosition()
      if (positionToScrollToModified >= firstVisible && positionToScrollToModified <= lastVisible) {
        return
      }
      cardLayoutManager.scrollToPositionWithOffset(positionToScrollToModified, n)
    }

    /**
     * Columns are width in dp divided by 120, so 400 dp gives 3. Below 120 dp the count is 0 and
     * nothing changes; otherwise the decoration is rebuilt whenever the column or header count
     * changes, because it stores both.
     */
    fun recomputeSpanCount() {
      attachedRecyclerView?.let {
        val spanCount = cardLayoutManager.spanCount
        val width = CLZUtils.convertPixelsToDp(it.width)
        val newSpanCount = width / minCellWidthDp
        val numberOfHeaderCells = headerCells.size

        if (newSpanCount > 0 && (spanCount != newSpanCount || numberOfHeaderCells != spacingItemDecoration.headerNum)) {
          cardLayoutManager.spanCount = newSpanCount

          it.removeItemDecoration(spacingItemDecoration)

          spacingItemDecoration = GridSpacingItemDecoration(
            newSpanCount,
            CLZUtils.convertDpToPixel(6),
            true,
            headerCells.size
          )
          it.addItemDecoration(spacingItemDecoration)
          it.requestLayout()
        }
      }
    }

    /**
     * Only bound holders are touched; other positions pick up state when they bind.
     */
    fun updateBackgroundsForAllVisibleCells() {
      for (boundHolder in boundViewHolders) {
        boundHolder.updateBackgroundForSelection()
      }
    }

    fun updateHighlightForAllVisibleCells() {
      for (boundHolder in boundViewHolders) {
        boundHolder.updateBackgroundForHighlight()
      }
    }

    abstract fun getNewViewHolder(): CardViewHolder

    abstract fun configureHeaderViewHolder(viewHolder: HeaderViewHolder)

    /**
     * Open so subclasses can supply their own totals card.
     */
    open fun getTotalsViewHolder(parent: ViewGroup): TotalsViewHolder {
      val totalsCell = LayoutInflater.from(parent.context)
        .inflate(R.layout.mail_list_header_totalscell, parent, false)!!
      return TotalsViewHolder(totalsCell)
    }

    open fun bindTotalsViewHolder(viewHolder: TotalsViewHolder) {
      viewHolder.totalsTextView.text = totalsText
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      val titleTextView: TextView = view.findViewById(R.id.list_headerview_text)!!
      val linkTextView: TextView = view.findViewById(R.id.list_headerview_link)!!
    }

    open inner class TotalsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      val totalsTextView: TextView = view.findViewById(R.id.totalsTextView)!!
    }

    /**
     * Card cell holder; bind stores the result and flat position and sets listeners that capture
     * that position.
     */
    abstract inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
      var boundPartialResult: PartialResult? = null
      val selectionView: View = view.findViewById(R.id.selectionView)!!
      val imageView: ImageView = view.findViewById(R.id.imageView)!!

      var boundPosition: Int = -1

      open fun bind(
        boundPartialResult: PartialResult,
        boundPosition: Int,
        options: CollectibleListFragmentOptions
      ) {
        this.boundPartialResult = boundPartialResult
        this.boundPosition = boundPosition

        // In selection mode a tap flips the bit and reports a selection pick; otherwise it reports
        // a pick and highlights the card. Either way only this card's selection mark is redrawn.
        itemView.setOnClickListener {
          val inSelectionMode = mInSelectionMode
          if (inSelectionMode) {
            if (selectionBitSet == null) {
              selectionBitSet = BitSet(mCollectibles?.count() ?: 0)
            }
            selectionBitSet?.flip(boundPosition)
            if (mCollectibles != null && onCollectiblePickedListener != null) {
              onCollectiblePickedListener!!.onSelectionPick(
                this@CollectibleListFragment,
                mCollectibles!!,
                boundPosition
              )
            }
          } else {
            this@CollectibleListFragment.cardViewDidPickPosition(boundPosition)
            this@CollectibleListFragment.setHighlightedResult(boundPartialResult)
          }

          this.updateBackgroundForSelection()
        }
        itemView.setOnLongClickListener { view ->
          onLongClick(this@CollectibleListFragment, boundPosition, this, view)
        }

        updateBackgroundForHighlight()
        updateBackgroundForSelection()
      }

      /**
       * Swaps the whole cell background between the selected and normal drawables.
       */
      fun updateBackgroundForHighlight() {
        if ((showHighlightedCells && boundPartialResult == highlightedResult) ||
            boundPartialResult == brieflyHighlightedResult) {
          itemView.setBackgroundResource(R.drawable.issue_cell_background_selected)
        } else {
          itemView.setBackgroundResource(R.drawable.issue_cell_background)
        }
      }

      fun updateBackgroundForSelection() {
        if (mInSelectionMode) {
          if (selectionBitSet != null && selectionBitSet!!.get(boundPosition)) {
            selectionView.visibility = View.VISIBLE
          } else {
            selectionView.visibility = View.GONE
          }
        } else {
          selectionView.visibility = View.GONE
        }
      }

      /**
       * Flips the bit whether or not selection mode is on, reports the long pick, and returns true
       * so no tap follows.
       */
      private fun onLongClick(
        fragment: CollectibleListFragment,
        position: Int,
        holder: CardViewHolder,
        view: View
      ): Boolean {
        if (fragment.selectionBitSet == null) {
          fragment.selectionBitSet = BitSet(fragment.mCollectibles?.count() ?: 0)
        }
        fragment.selectionBitSet?.flip(position)
        fragment.cardViewDidLongPickPosition(position)
        holder.updateBackgroundForSelection()

        return true
      }
    }
  }

	/**
	 * Common contract of the two cover-wall layouts, so the fragment can swap them on the same
	 * recycler view.
	 */
	abstract inner class ThumbLayout
	{
		// Read from resources the first time it is accessed and then kept.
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

		// The toggle shows only when the subclass allows it, its icon follows the saved style, and
		// a tap opens the style popup.
		open fun configureSlider()
		{
			toggleThumbLayoutImageButton?.let {
				it.visibility = if (showThumbViewStyleToggle()) View.VISIBLE else View.GONE

				it.setOnClickListener { toggleThumbnailViewLayout() }

				val style = mPrefs.getThumbnailViewLayoutStyle()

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

		// Always one entry: the slider cell at position 0.
		fun getHeaderCells(): List<Int>
		{
			val headerCells = ArrayList<Int>()
			headerCells.add(0)
			return headerCells
		}
	}

	/**
	 * Row layout in which each cover keeps its own aspect ratio; GreedoLayoutManager asks this
	 * class for ratios through SizeCalculatorDelegate.
	 */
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

		// Recomputes cell size only when bounds change. A 1080 px width with 330 px desired width
		// gives round(3.27) = 3 columns and floor((1080 - 4) / 3) = 358 px, raised to at least 55
		// dp; height is width times the thumbnail ratio.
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
					val needN = (screenWidth.toDouble() / desiredWidth).roundToInt()
					// one pixel per gap, outer edges included
					actualWidth = Math.floor((screenWidth.toDouble() - (needN + 1) * 1.0) / needN).toInt()

					if (actualWidth < CLZUtils.convertDpToPixel(55)) {
						actualWidth = CLZUtils.convertDpToPixel(55)
					}

					actualHeight = Math.floor((actualWidth * ResourcesCompat.getFloat(resources, R.dimen.thumbnailAspectRatio)).toDouble()).toInt()

					// Posted so the row height change is applied after the current layout pass.
					mThumbRecyclerView!!.post(Runnable {
						mGreedoLayoutManager.setMaxRowHeight(actualHeight)
						mGreedoLayoutManager.requestLayout()
					})
				}
			}

			configureSlider()
		}

		private val onScrollListener = CollectibleListFragmentThumbLayoutGreedoOnScrollListener()

		// Indices past the list give 1.0; results without cover dimensions use the inverse of the
		// thumbnail ratio, so a ratio of 1.5 gives about 0.667.
		override fun aspectRatioForIndex(index: Int): Double
		{
			if (index >= (mCollectibles?.size ?: 0)) return 1.0

			val result = mCollectibles!![index]

			if (result.displayCoverWidth > 0 && result.displayCoverHeight > 0)
			{
				return result.displayCoverWidth.toDouble() / result.displayCoverHeight
			}
			else
			{
				return (1.0f / ResourcesCompat.getFloat(resources, R.dimen.thumbnailAspectRatio)).toDouble()
			}
		}

		// Sets layout manager, spacing, adapter and listeners in one go; deattachFromRecyclerView
		// removes the same set.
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

		// Empty gives -1; otherwise first visible plus child count, so first 10 with 12 children
		// gives 22.
		override val lastVisiblePosition: Int
			get() {
				if (mGreedoLayoutManager.itemCount == 0)
				{
					return -1
				}
				else
				{
					var position = mGreedoLayoutManager.myFirstVisiblePosition

					position += mGreedoLayoutManager.childCount
					return position
				}
			}

		override fun getFirstVisiblePosition(): Int
		{
			if (mGreedoLayoutManager.itemCount == 0) return -1

			return mGreedoLayoutManager.myFirstVisiblePosition
		}

		// The slider cell is subtracted, so an empty layout gives -2.
		override fun getFirstVisibleCollectibleIndex(): Int
		{
			var position = if (mGreedoLayoutManager.itemCount == 0) { -1 } else { mGreedoLayoutManager.myFirstVisiblePosition }

			position -= getHeaderCells().size

			return position
		}

		// Runs once. Desired width is at least 55 dp; the first view is marked as a header,
		// matching the single slider cell.
		override fun initialize()
		{
			if (initialized) return

			desiredWidth = if (mPrefs.desiredThumbnailWidthDp < 55) {
				CLZUtils.convertDpToPixel(55)
			} else {
				CLZUtils.convertDpToPixel(mPrefs.desiredThumbnailWidthDp)
			}

			mGreedoLayoutManager.setFirstViewHeader(true)

			initialized = true
		}

		private val recyclerViewAdapter: RecyclerView.Adapter<*> = CollectibleListFragmentThumbLayoutGreedoAdapter(this@CollectibleListFragment, this)

		// The same adapter as CollectibleListFragmentThumbLayoutGreedoAdapter, less its covers and taps;
		// the layout uses that one.
		@Suppress("unused")
		private val plainRecyclerViewAdapter: RecyclerView.Adapter<*> = object : RecyclerView.Adapter<RecyclerView.ViewHolder>()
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
				val holder = ThumbViewHolderGreedo(GreedoLayoutCell(parent.context))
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
				return (mCollectibles?.size ?: 0) + getHeaderCells().size
			}

			override fun onViewRecycled(holder: RecyclerView.ViewHolder)
			{
				super.onViewRecycled(holder)
				holder.itemView.visibility = View.VISIBLE

				// Dropped holders leave the bound set, so highlight and selection updates reach
				// only cells on screen.
				boundViewHolders.remove(holder as? ThumbViewHolderBase)
			}

			override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean
			{
				holder.itemView.visibility = View.VISIBLE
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

		// Shifts past the slider cell and scrolls only when the position is outside first visible
		// through first plus child count.
		override fun scrollCollectibleIndexToTop(position: Int)
		{
			val realPos = position + getHeaderCells().size

			val firstVisible = if (mGreedoLayoutManager.itemCount == 0) -1 else mGreedoLayoutManager.myFirstVisiblePosition
			val lastVisible = if (mGreedoLayoutManager.itemCount == 0) -1 else (mGreedoLayoutManager.myFirstVisiblePosition + mGreedoLayoutManager.childCount)

			if (realPos in firstVisible..lastVisible) return

			mGreedoLayoutManager.scrollToPosition(realPos)
		}

		// Re-setting the adapter rebinds every cell.
		override fun reloadLists()
		{
			if (mThumbRecyclerView != null)
			{
				mThumbRecyclerView?.adapter = recyclerViewAdapter
			}
		}

		// Cached aspect ratios are cleared before rebinding so changed covers are measured anew.
		override fun notifyDataSetChanged()
		{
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

		// The slider runs from 0 to maxThumbs - 1 with more thumbs per row giving a lower value:
		// maxThumbs 6 and 1080 px / 330 px rounding to 3 give 6 - 3 = 3, clamped to 0..5.
		override fun configureSlider()
		{
			super.configureSlider()

			if (slider == null) return

			var maxThumbs = maxThumbsForCurrentWidth

			slider?.valueFrom = 0f
			slider?.valueTo = (maxThumbs - 1).toFloat()
			slider?.stepSize = 1f

			val thumbsPerRow = mThumbRecyclerView!!.width.toDouble() / desiredWidth
			var num = maxThumbs - thumbsPerRow.roundToInt()
			if (num < 0) { num = 0 }
			if (num > maxThumbs - 1) { num = maxThumbs - 1 }
			slider?.value = num.toFloat()
		}
	}

    /**
     * Fixed-column cover grid that a pinch changes; the slider cell is its single header.
     */
    abstract inner class ThumbLayoutGrid : CollectibleListFragment.ThumbLayout() {

        var gridLayoutManager: ThumbGridLayoutManager? = null
        private var scaleGestureDetector: ScaleGestureDetector? = null

        val VIEWTYPE_IMAGE = 1
        val VIEWTYPE_SLIDER = 0

        inner class ThumbCell(val viewType: Int, val partialResult: PartialResult?)

        private lateinit var mFastScroller: RFastScroller
        /**
         * Starts with 2 columns; updateSpanCount replaces it with one matching the current column
         * count.
         */
        private var mItemDecoration: RecyclerView.ItemDecoration = GridSpacingItemDecoration(2, CLZUtils.convertDpToPixel(2), true, 1)

        var initialized = false
        var attached = false
        val numHeaderCells = 1

        override fun getFirstVisibleCollectibleIndex(): Int {
            return getFirstVisiblePosition() - numHeaderCells
        }

        override fun getFirstVisiblePosition(): Int {
            return gridLayoutManager?.findFirstVisibleItemPosition() ?: -1
        }

        override val lastVisiblePosition: Int
            get() = gridLayoutManager?.findLastVisibleItemPosition() ?: -1

        /**
         * The fast scroller and the pinch touch listener attach only with the layout, so the
         * greedo layout never gets them.
         */
        override fun attachToRecyclerView() {
            mThumbRecyclerView!!.layoutManager = gridLayoutManager
            mFastScroller!!.attachToRecyclerView()
            mThumbRecyclerView!!.adapter = recyclerViewAdapter
            mThumbRecyclerView!!.addOnLayoutChangeListener(mOnLayoutChangeListener)
            mThumbRecyclerView!!.addItemDecoration(mItemDecoration!!)
            mThumbRecyclerView!!.setOnTouchListener(mOnTouchListener)
            attached = true
        }

        /**
         * Value is maxThumbs minus columns, so 6 and 4 give 2, clamped to 0..maxThumbs - 1.
         */
        override fun configureSlider() {
            super.configureSlider()
            val localSlider = slider ?: return

            val maxThumbs = maxThumbsForCurrentWidth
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

        override fun deattachFromRecyclerView() {
            mThumbRecyclerView!!.layoutManager = null
            mFastScroller!!.removeFromRecyclerView()
            mThumbRecyclerView!!.adapter = null
            mThumbRecyclerView!!.removeOnLayoutChangeListener(mOnLayoutChangeListener)
            mThumbRecyclerView!!.removeItemDecoration(mItemDecoration!!)
            mThumbRecyclerView!!.setOnTouchListener(null)
            attached = false
        }

        /**
         * Runs once and needs the pick listener and an attached activity. The fast scroller is
         * built and at once removed so it attaches only with the layout.
         */
        override fun initialize() {
            if (initialized) return
            gridLayoutManager = ThumbGridLayoutManager(context, onCollectiblePickedListener!!.getNumberOfHorizontalThumbs())
            gridLayoutManager?.spanSizeLookup = CollectibleListFragmentThumbLayoutGridSpanSizeLookup(this)

            mFastScroller = RFastScroller(mThumbRecyclerView!!,
                    activity!!.getColor(R.color.textColorSecondary),
                    activity!!.getColor(R.color.colorPrimary))
            mFastScroller!!.removeFromRecyclerView()

            scaleGestureDetector = ScaleGestureDetector(context!!, CollectibleListFragmentThumbLayoutGridScaleListener(this, this@CollectibleListFragment))

            initialized = true
        }

        /**
         * Rebinds every collectible cell after a resize, skipping the slider; throws when no list
         * is set.
         */
        override fun didStopResizing() {
            recyclerViewAdapter.notifyItemRangeChanged(numHeaderCells, mCollectibles!!.size)
        }

        override fun notifyDataSetChanged() {
            recyclerViewAdapter.notifyDataSetChanged()
        }

        abstract val recyclerViewAdapter: RecyclerView.Adapter<*>

        override fun reloadLists() {
            if (mThumbRecyclerView != null) {
                mThumbRecyclerView!!.adapter = recyclerViewAdapter
            }
        }

        /**
         * Shifts past the slider cell and scrolls only when the cell is not already visible.
         */
        override fun scrollCollectibleIndexToTop(index: Int) {
            val visibleIndex: Int = index + numHeaderCells
            val firstVisible: Int = gridLayoutManager?.findFirstVisibleItemPosition() ?: -1
            val lastVisible: Int = gridLayoutManager?.findLastVisibleItemPosition() ?: -1
            if (visibleIndex < firstVisible || visibleIndex > lastVisible) {
                gridLayoutManager?.scrollToPositionWithOffset(visibleIndex, 0)
            }
        }

        override fun updateBackgroundsForAllVisibleCells() {
            for (vh in boundViewHolders) {
                vh.updateBackgroundForSelection()
            }
        }

        /**
         * Applies the pending count once the width is known: 8 requested with room for 6 gives 6
         * columns. The pending value is then reset to 0; before layout it stays pending.
         */
        override fun updateDesiredNumberOfThumbs() {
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
            for (vh in boundViewHolders) {
                vh.updateBackgroundForHighlight()
            }
        }

        /**
         * The decoration is rebuilt for the new column count, and the pick listener is told the
         * new count.
         */
        fun updateSpanCount(spanCount: Int) {
            gridLayoutManager!!.setSpanCount(spanCount)
            mThumbRecyclerView!!.removeItemDecoration(mItemDecoration!!)
            mItemDecoration = GridSpacingItemDecoration(spanCount, CLZUtils.convertDpToPixel(2), true, 1)
            mThumbRecyclerView!!.addItemDecoration(mItemDecoration!!)
            onCollectiblePickedListener!!.didSetNumberOfHorizontalThumbs(spanCount)
        }

        /**
         * On a bounds change a pending count is applied first; then if each column is narrower
         * than 55 dp, the count drops to what fits, for example 300 px at 165 px per 55 dp gives 1
         * column. The slider is reconfigured last.
         */
        private val mOnLayoutChangeListener = View.OnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom) {
                return@OnLayoutChangeListener
            }
            val width = v.width
            if (width > 0) {
                updateDesiredNumberOfThumbs()
            }
            val currentSpanCount = gridLayoutManager!!.spanCount
            if (width / currentSpanCount < CLZUtils.convertDpToPixel(55)) {
                updateSpanCount(width / CLZUtils.convertDpToPixel(55))
            }
            configureSlider()
        }
        /**
         * Feeds touches to the pinch detector and returns false so the recycler view still
         * scrolls.
         */
        private val mOnTouchListener = View.OnTouchListener { _: View?, motionEvent: MotionEvent ->
            scaleGestureDetector!!.onTouchEvent(motionEvent)
            false
        }
    } // ThumbLayoutGrid

    /**
     * Cover cell holder for the greedo layout, using the cell's own highlight and selection
     * overlays.
     */
    inner class ThumbViewHolderGreedo(val greedoLayoutCell: GreedoLayoutCell) : ThumbViewHolderBase(greedoLayoutCell) {

        override fun updateBackgroundForHighlight() {
            if ((showHighlightedCells && boundPartialResult == highlightedResult)
                    || boundPartialResult == brieflyHighlightedResult) {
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

    /**
     * identifier is the value stored in and read back from prefs.
     */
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
                return when {
                    LIST.identifier == identifier -> LIST
                    COVERWALL.identifier == identifier -> COVERWALL
                    CARDVIEW.identifier == identifier -> CARDVIEW
                    else -> defaultViewMode
                }
            }
        }
    }
    /**
     * Base of the cover-wall cell holders: the result the cell shows, and the highlight and
     * selection updates. Position 0 of the thumb adapters is the slider cell, so collectible i
     * sits at position i + 1.
     */
    abstract inner class ThumbViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {
        var boundPartialResult: PartialResult? = null
        /** The cover's image view; a cover-wall cell holds its own. */
        open val thumbImageView: ImageView?
            get() = (itemView as? GreedoLayoutCell)?.imageView

        /**
         * Position 1 maps to collectible 0; the slider at position 0 and positions past the end
         * give null through getOrNull.
         */
        open fun bind(position: Int) {
            boundPartialResult = mCollectibles?.getOrNull(position - 1)
            updateBackgroundForHighlight()
            updateBackgroundForSelection()
        }

        abstract fun updateBackgroundForHighlight()

        abstract fun updateBackgroundForSelection()
    }
}
