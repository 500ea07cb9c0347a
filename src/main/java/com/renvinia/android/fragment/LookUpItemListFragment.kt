/*
 * Shows a picker of lookup items from the database in a dialog, with a search filter, a selection
 * set keyed by display name, and a RecyclerView list. onCreate takes the database, and onStart
 * binds the search bar, the list, its adapter and the divider. refresh asks the database for
 * items, and the answer arrives in onDidFetchLookupItems. That method orders the items, stores
 * them in allValues and filters them into filteredValues. The adapter and each row read
 * filteredValues by position and check mSelect for their checked state. Subclasses react through
 * the open click, delete and add hooks.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.view.DividerItemDecoration
import java.util.Collections
import java.util.Locale

abstract class LookUpItemListFragment : OptionalFullscreenDialogFragment() ,
        Database.OnLookupItemFetchListener {

        /**
         * Binds one row of filteredValues by position. The checkbox is removed from layout when
         * checkboxes are off, and the click handlers capture the index and item current at bind
         * time.
         */
        open inner class CellViewHolder(val mSourceFragment: LookUpItemListFragment, private val mRootView: View, showCheckbox: Boolean, private val showHighLight: Boolean) : RecyclerView.ViewHolder(mRootView) {
            var mTextView = mRootView.findViewById<TextView>(android.R.id.text1)!!
            var mUsageView = mRootView.findViewById<TextView>(android.R.id.text2)!!
            var mCheckBox = mRootView.findViewById<ImageView>(android.R.id.icon)!!
            var deleteButton: ImageButton = mRootView.findViewById(R.id.deleteButton)!!

            init {
                if (!showCheckbox) {
                    mCheckBox.visibility = View.GONE
                }
            }

            open fun bind(index: Int) {
                // The index points into filteredValues, not allValues, so it is only valid until
                // the next filter change rebinds the rows.
                val lookupItem = mSourceFragment.getFilteredValues()[index]
                mTextView.text = lookupItem.displayName
                // Selection is matched by display name, so items with equal names share one
                // checked state.
                val isSelected = mSourceFragment.mSelect.contains(lookupItem.displayName)
                if (isSelected) {
                    mCheckBox.setImageResource(R.drawable.ic_checkbox_checked24)
                }
                else {
                    mCheckBox.setImageResource(R.drawable.ic_checkbox_unchecked24)
                }
                // The row is highlighted only when it is selected and highlighting is enabled.
                itemView.isActivated = isSelected && showHighLight
                mRootView.setOnClickListener { mSourceFragment.onItemClick(index, lookupItem.displayName?: "") }
                mRootView.setOnLongClickListener {
                    mSourceFragment.onItemLongClick(index, lookupItem.displayName)
                    true
                }

                // The usage count is queried from the database again on every bind.
                mUsageView.text = "" + mSourceFragment.mDatabase.countUsage(lookupItem)

                // This flag is read at bind time, so changing it shows only after the rows are
                // rebound.
                if (showDeleteButtonInCell) {
                    deleteButton.visibility = View.VISIBLE
                }
                else {
                    deleteButton.visibility = View.GONE
                }
                deleteButton.setOnClickListener {
                    mSourceFragment.onDeleteClick(index, lookupItem)
                }
            }
        }

        /**
         * This hook and the highlight hook below are read once per view holder when newViewHolder
         * creates it.
         */
        open fun shouldShowSelectionCheckboxes(): Boolean {
            return false
        }

        open fun shouldShowSelectionHighlight(): Boolean {
            return true
        }

        var showDeleteButtonInCell = false

        private var mLookUpItemClass: Class<out LookUpItem>? = null

        /**
         * For example, a valueTitle of "Genre" gives "Select genre".
         */
        val fragmentTitle: String
            get() = "Select ${valueTitle.lowercase(Locale.ROOT)}"

        open val viewHolderLayoutID = R.layout.lookupitempicker_listitem

        private var mRecyclerView: RecyclerView? = null

        private lateinit var mDatabase: Database

        private var allValues: MutableList<LookUpItem> = ArrayList()

        /**
         * This is either the very same list object as allValues (empty filter) or a new list of
         * matches.
         */
        private var filteredValues: List<LookUpItem> = ArrayList()
        var valueTitle: String = ""
        var selectItem: String? = null

        var managePickListInfo: ManagePickListInfo? = null

        var hideAddButton: Boolean = false
        var scrollToItem: String? = null

        /**
         * A LinkedHashSet ignores duplicate names and keeps insertion order, which selectedValues
         * returns.
         */
        private val mSelect = LinkedHashSet<String>()

        private var mExistingValues: MutableList<String> = ArrayList()
        var searchView: SearchView? = null
            private set

        open fun onDeleteClick(index: Int, lookUpItem: LookUpItem) {

        }

        /**
         * This is empty until onStart has found the search view.
         */
        val query: String
            get() {
                val sv = searchView
                return sv?.query?.toString() ?: ""
            }


        open fun newViewHolder(sourceFragment: LookUpItemListFragment, itemView: View): CellViewHolder {
            return CellViewHolder(sourceFragment, itemView, shouldShowSelectionCheckboxes(), shouldShowSelectionHighlight())
        }

        override fun desiredDialogWidthDP() = -10
        override fun desiredDialogHeightDP() = -10

        override fun dismissOnTouchOutside() = false

        override fun getLayoutResourceID() = R.layout.fragment_multipicker

        override fun onBackPressed() = false

        /**
         * mDatabase is lateinit, so reading it before this assignment throws.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            mDatabase = CLZApplication.instance.database
            super.onCreate(savedInstanceState)
            setHasOptionsMenu(false)
        }

        fun setLookUpItemClass(lookUpItemClass: Class<out LookUpItem>?) {
            mLookUpItemClass = lookUpItemClass
        }


        open fun onItemClick(index: Int, item: String) {
        }

        open fun onItemLongClick(index: Int, item: String) {
        }

        /**
         * An empty or null filter shows allValues unchanged. Otherwise the filter is normalized
         * and matched as a substring of each item's normalized name, keeping allValues order. An
         * item with a null normalized name is compared as "".
         */
        private fun updateFilteredValues(filter: String?) {
            if (TextUtils.isEmpty(filter)) {
                filteredValues = allValues
                notifyDatasetChanged()
                return
            }

            val matchedValues: MutableList<LookUpItem> = ArrayList()
            val normalizedFilter = CLZStringUtils.normalizeForSearchingAndSortingNotNull(filter)
            for (item in allValues) {
                if ((item.normalizedDisplayName ?: "").contains(normalizedFilter))
                    matchedValues.add(item)
            }
            filteredValues = matchedValues
            notifyDatasetChanged()
        }

        /**
         * The filter is applied again on resume so the list matches whatever text the search view
         * holds.
         */
        override fun onResume() {
            super.onResume()
            updateFilteredValues(query)
        }

        /**
         * The views are looked up again on every start. The divider is added only when none is
         * present, so repeated starts don't stack dividers.
         */
        override fun onStart() {
            super.onStart()

            searchView = getViewForID(R.id.fragment_multipicker_searchbar) as SearchView?
            mRecyclerView = getViewForID(R.id.fragment_multipicker_recyclerview) as RecyclerView?

            searchView?.setIconifiedByDefault(false)
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newString: String): Boolean {
                    updateFilteredValues(newString)
                    return false
                }
            })
            mRecyclerView?.let {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = recyclerViewAdapter
                if (it.itemDecorationCount == 0) {
                    it.addItemDecoration(DividerItemDecoration(requireContext(), 1, 2))
                }
            }

            // The title from managePickListInfo wins over valueTitle and only feeds the search
            // hint.
            val title = managePickListInfo?.title?:valueTitle
            updateFilteredValues(query)

            searchView?.queryHint = "Search ${title.lowercase(Locale.ROOT)} list"
            notifyDatasetChanged()
        }

        override fun onWillFetchLookupItems() {
        }

        /**
         * The search text is cleared first, so the updateFilteredValues(query) call below shows
         * the full new list.
         */
        override fun onDidFetchLookupItems(lookupItems: Set<LookUpItem>) {
            searchView?.setQuery("", false)

            // Existing values come first, the remaining items follow sorted
            val lookupItemsList = lookupItems.toList()
            val assignedList: MutableList<LookUpItem> = java.util.ArrayList()
            // Items that are existing values keep the iteration order of the fetched set and are
            // not sorted.
            for (lookupItem in lookupItemsList) {
                if (mExistingValues.contains(lookupItem.displayName)) {
                    assignedList.add(lookupItem)
                }
            }

            val notAssignedList = lookupItemsList.toMutableList()
            // removeAll relies on LookUpItem equality to drop the assigned items.
            notAssignedList.removeAll(assignedList)
            Collections.sort(notAssignedList, object : Comparator<LookUpItem> {
                override fun compare(item1: LookUpItem, item2: LookUpItem): Int {
                    return CLZStringUtils.compare(item1.normalizedDisplayName, item2.normalizedDisplayName)
                }
            })

            val list: MutableList<LookUpItem> = java.util.ArrayList()
            // A new list replaces allValues, so any filteredValues that still points at the old
            // list is replaced by the updateFilteredValues call below.
            allValues = list
            allValues.addAll(assignedList)
            allValues.addAll(notAssignedList)

            @Suppress("UNCHECKED_CAST")
            (allValues as MutableCollection<LookUpItem?>).removeAll(setOf(null))
            updateFilteredValues(query)

            // This runs once. It scrolls to the first row with that name, and the request is
            // cleared even when no row matches.
            scrollToItem?.let {
                for (i in 0 until filteredValues.size) {
                    if (filteredValues[i].displayName == scrollToItem) {
                        mRecyclerView?.scrollToPosition(i)
                        break
                    }
                }
                scrollToItem = null
            }

            // This also runs once. The first matching row goes through onItemClick as if tapped,
            // and the request is then cleared.
            if (selectItem != null) {
                for (i in 0 until filteredValues.size) {
                    if (filteredValues[i].displayName == selectItem) {
                        onItemClick(i, filteredValues[i].displayName)
                        break
                    }
                }
                selectItem = null
            }
        }

        fun refresh() {
            // managePickListInfo must be set, or the !! throws. The items come back later through
            // onDidFetchLookupItems.
            mDatabase.getLookupItems(managePickListInfo!!.getLookupItemClass(), this)
        }

        fun getAllValues(): List<LookUpItem> {
            return allValues
        }

        open fun onAddButtonClicked() {

        }

        fun getFilteredValues(): List<LookUpItem> {
            return filteredValues
        }

        fun clearSelection() {
            mSelect.clear()
            notifyDatasetChanged()
        }

        /**
         * Every existing value is also preselected. The list isn't redrawn here, and the ordering
         * takes effect only on the next fetch.
         */
        fun setExistingValues(existingValues: MutableList<String>) {
            this.mExistingValues = existingValues
            for (item in existingValues) {
                mSelect.add(item)
            }
        }

            /**
             * The row count follows filteredValues, so filtering changes what positions mean.
             */
            val recyclerViewAdapter: RecyclerView.Adapter<CellViewHolder> = object : RecyclerView.Adapter<CellViewHolder>() {
            override fun getItemCount(): Int {
                return filteredValues.size
            }

            override fun onBindViewHolder(viewHolder: CellViewHolder, i: Int) {
                viewHolder.bind(i)
            }

            override fun onCreateViewHolder(parent: ViewGroup, i: Int): CellViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(viewHolderLayoutID, parent, false)
                return newViewHolder(this@LookUpItemListFragment, view)
            }
        }

        /**
         * Returns a copy, so callers can't change mSelect through it.
         */
        val selectedValues: List<String>
            get() {
                val ret: MutableList<String> = java.util.ArrayList()
                for (item in mSelect) {
                    ret.add(item)
                }
                return ret
            }

        fun notifyItemChanged(index: Int) {
            mRecyclerView?.adapter?.let {
                it.notifyItemChanged(index)
            }
        }

        /**
         * Posted to the RecyclerView's message queue, so the rebind runs later. Nothing happens
         * while the list view is not bound.
         */
        fun notifyDatasetChanged() {
            mRecyclerView?.post {
                mRecyclerView?.adapter?.let {
                    it.notifyDataSetChanged()
                }
            }
        }

        fun isItemChecked(index: Int): Boolean {
            val value = filteredValues[index]
            return mSelect.contains(value.displayName)
        }

        /**
         * Only mSelect changes here. Callers must call notifyItemChanged or notifyDatasetChanged
         * to redraw the row.
         */
        fun setItemChecked(index: Int, check: Boolean) {
            val value = filteredValues[index]
            if (check) {
                mSelect.add(value.displayName)
            } else {
                mSelect.remove(value.displayName)
            }
        }

        /**
         * Inverts the row's current state, whose name is looked up through filteredValues at this
         * index.
         */
        fun toggleSelection(index: Int) {
            val checked = isItemChecked(index)
            setItemChecked(index, !checked)
        }

        override fun windowTitle(): String = fragmentTitle

        override fun fragmentMenuResourceID(): Int {
            return 0
        }
    }
