package com.renvinia.android.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.activity.MainLayoutActivity
import com.renvinia.android.database.Database
import com.renvinia.android.database.PartialResult
import com.renvinia.android.main.IListViewItem
import com.renvinia.android.main.ListTopBarListener
import com.renvinia.android.main.OnScrollListener
import com.renvinia.android.main.PixelScrollDetector
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.SectionedBaseAdapter
import com.renvinia.android.view.ResizableController
import java.util.BitSet
import kotlin.math.min

abstract class CollectibleListFragment : RoboORMSherlockFragment(), MainLayoutActivity.SelectionModeFragment, ResizableController, ListTopBarListener {

	var mCollectibles: List<PartialResult>? = null
		private set
	private var mSectionedCollectibles: List<List<PartialResult>>? = null
	var mSectionTitles: List<String>? = null
		private set
	private val mSectionedListAdapter = object : SectionedBaseAdapter() {
		override fun getSectionCount(): Int {
			var sectionCount = 0

			// The header cells, when present, always occupy section 0, so every lookup below
			// shifts the section index down by one.
			if (regularListHeaderCells.isNotEmpty()) sectionCount++

			if ((mSectionedCollectibles ?: emptyList()).isNotEmpty()) {
				for (sub in mSectionedCollectibles!!) {
					// Empty sub-lists add no section.
					if (sub.isNotEmpty()) sectionCount++
				}
				return sectionCount
			} else if ((mCollectibles ?: emptyList()).isNotEmpty()) {
				// Without sectioned data the whole flat list counts as one section, and header
				// cells add none here.
				return 1
			}

			return sectionCount
		}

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

		override fun getItem(section: Int, row: Int): Any? {

			var listSection = section

			if (regularListHeaderCells.isNotEmpty()) {
				if (listSection == 0) {
					// Header cells have no backing item.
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
			// Throws when neither list is set.
			return collectible!!
		}

		override fun getItemId(section: Int, row: Int): Long {
			// Ids stay distinct only while a section holds fewer than 100000 rows: section 2, row
			// 5 gives 200005.
			return (section * 100000 + row).toLong()
		}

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

			var partialResult: PartialResult? = null
			// Bounds are checked so a stale section or row falls back to the flat list, or to an
			// empty cell, instead of throwing.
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
				// A recycled view is cleared so it does not keep showing its previous collectible.
				listViewItem.setCollectible(null, collectibleListFragmentOptions!!, mPrefs, filePathHelper)
			}

			val rowNum = convertSectionedToFlatIndex(listSection, row)
			// In selection mode the background reflects selectionBitSet, and highlighting is
			// skipped entirely.
			if (mInSelectionMode) {
				if (selectionBitSet != null) {
					listViewItem.setBackgroundForSelected(selectionBitSet!!.get(rowNum))
				}
			} else {
				// The brief highlight applies even when showHighlightedCells is off.
				if ((showHighlightedCells && partialResult == highlightedResult) || partialResult == brieflyHighlightedResult) {
					listViewItem.setBackgroundForHighlighted(true)
				} else {
					listViewItem.setBackgroundForHighlighted(false)
				}
			}
			return listViewItem.view
		}

		override fun getItemViewType(section: Int, row: Int): Int {
			// Type 1 keeps the prebuilt header cells out of the recycle pool of collectible rows.
			// The value must stay below getItemViewTypeCount.
			return if (section == 0 && regularListHeaderCells.isNotEmpty()) {
				1
			} else {
				0
			}
		}

		override fun getItemViewTypeCount(): Int {
			return 2
		}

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

		override fun getSectionHeaderView(section: Int, convertView: View?, parent: ViewGroup): View? {
			var listSection = section

			if (regularListHeaderCells.isNotEmpty()) {
				if (listSection == 0) {
					return mHeaderSectionCell
				}
				listSection--
			}

			if (mSectionedCollectibles != null) {
				// Used when no title exists for this section.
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
				// An empty section's header is shrunk to 0x0 and hidden so it takes no space. It
				// still gets its title.
				if (listSection < mSectionedCollectibles!!.size && mSectionedCollectibles!![listSection].isEmpty()) {
					view.layoutParams = AbsListView.LayoutParams(0, 0)
					view.visibility = View.GONE
					view.text = sectionTitle
					return view
				}
				view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				view.text = sectionTitle
				return view
			} else {
				// Without sectioned data there are no section headers, so the view is hidden and
				// null is returned.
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
	private val mListAdapter = object : BaseAdapter() {
		override fun getCount(): Int {
			// Header cells come first, followed by one row per collectible.
			return regularListHeaderCells.size + (mCollectibles?.size ?: 0)
		}

		override fun getItem(position: Int): Any? {
			@Suppress("NAME_SHADOWING") var position = position

			if (regularListHeaderCells.isNotEmpty()) {
				position -= regularListHeaderCells.size
			}
			// Positions that fall on header cells have no item.
			if (position < 0) return null

			mCollectibles?.apply {
				if (position < this.size) {
					return this[position]
				}
			}

			return null
		}

		override fun getItemId(position: Int): Long {
			// Ids start at 1, so position 0 gets id 1.
			return position.toLong() + 1
		}

		override fun getItemViewType(position: Int): Int {
			if (position < regularListHeaderCells.size) {
				// Only mHeaderCell and mTotalsCell are valid header cells; any other view fails
				// fast.
				when (regularListHeaderCells[position]) {
					mHeaderCell -> return 1
					mTotalsCell -> return 2
					else -> error("unrecognized thinges")
				}
			}
			return 0
		}

		override fun getViewTypeCount(): Int {
			// Must cover types 0, 1 and 2 returned by getItemViewType.
			return 3
		}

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
					// Index into mCollectibles, with the header rows skipped.
					val nrm = position - regularListHeaderCells.size
					listViewItem.prepareForReuse()
					val partialResult = mCollectibles!![nrm]
					listViewItem.setCollectible(partialResult, collectibleListFragmentOptions!!, mPrefs, filePathHelper)
					if (partialResult.fullCoverPath.isNullOrEmpty()) {
						if (partialResultLoadNoCoverListener != null) {
							partialResultLoadNoCoverListener!!.partialResultHasNoCover(partialResult)
						}
					}

					// Here a non-null selectionBitSet alone switches to selection backgrounds,
					// indexed by collectible index rather than list position.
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
	private val database: Database = CLZApplication.instance.database
	val mPrefs: Prefs = CLZApplication.instance.prefs
	private val filePathHelper: FilePathHelper = CLZApplication.instance.filePathHelper

	private var mViewMode: ViewMode = ViewMode.defaultViewMode
	private var mBreadCrumbData: BreadCrumbData = BreadCrumbData.empty
	private var mTopBarFolderText: String = ""
	private var mTopBarFolderCountText: String = ""
	private var mTopBarBackButtonVisible: Boolean = true
	private val mThumbLayoutGreedo = ThumbLayoutGreedo()

	var showHighlightedCells: Boolean = true
		private set

	var collectibleListFragmentOptions: CollectibleListFragmentOptions? = null
		private set

	var brieflyHighlightedResult: PartialResult? = null
		private set
	var mInSelectionMode: Boolean = false
		private set
	var selectionBitSet: BitSet? = null
		private set

	private var mSelectionModeListener: SelectionModeListener? = null

	var scrollListener: OnScrollListener? = null
		private set

	var partialResultLoadNoCoverListener: PartialResultLoadNoCoverListener? = null
		private set

	open class CollectibleListFragmentOptions(val sortOption: SortOption<*>)

	interface SelectionModeListener {

		fun selectAllButtonPushed(clf: CollectibleListFragment)

		fun menuButtonPushed(clf: CollectibleListFragment, menuButton: Button)
	}

	interface PartialResultLoadNoCoverListener {
		fun partialResultHasNoCover(partialResult: PartialResult)
	}

	/**
	 * Forwards the pixel scroll delta of an AbsListView to scrollListener.
	 */
	private val listViewScrollListener = object : PixelScrollDetector() {
		override fun onScroll(view: AbsListView, pixels: Int) {
			scrollListener?.onListViewScroll(pixels)
		}
	}
	private val recyclerViewScrollListener = object : RecyclerView.OnScrollListener() {
		override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
			super.onScrolled(recyclerView, dx, dy)
			// Only the vertical delta is forwarded, in the same units as the list view path.
			scrollListener?.onListViewScroll(dy)
		}
	}

	init {
		// The fragment instance is kept across configuration changes, so loaded lists, selection
		// and highlight state survive.
		retainInstance = true
	}

	/**
	 * Maps a section and row to a position in the flattened list, which is how selectionBitSet is
	 * indexed. With sections of sizes 3, 4 and 2, section 2 row 1 gives 3 + 4 + 1 = 8.
	 */
	private fun convertSectionedToFlatIndex(section: Int, row: Int): Int {
		// Adds up the rows of all sections before the given one
		var index = 0
		// Capping at the list size keeps a section past the end from indexing out of range. With
		// no sectioned list, the result is just the row.
		for (i in 0 until min(section, mSectionedCollectibles?.size ?: 0)) {
			index += mSectionedCollectibles!![i].size
		}
		index += row
		return index
	}

	companion object {

		/**
		 * After the brief highlight is cleared, visible cells are refreshed so none keep the old
		 * background.
		 */
		private fun clearBrieflyHighlight(clf: CollectibleListFragment) {
			clf.brieflyHighlightedResult = null
			clf.updateHighlightForAllVisibleCells()
		}

		private fun scrollToPendingIndex(clf: CollectibleListFragment, index: Int) {
			clf.scrollToIndex(index)
		}

		private fun selectAllPressed(clf: CollectibleListFragment, v: View) {
			clf.mSelectionModeListener?.selectAllButtonPushed(clf)
		}

		private fun menuPressed(clf: CollectibleListFragment, v: View) {
			clf.mSelectionModeListener?.menuButtonPushed(clf, clf.selectMenuButton)
		}
	}
}
