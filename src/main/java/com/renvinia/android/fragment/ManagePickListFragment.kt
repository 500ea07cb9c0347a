/*
 * Shows one pick list, or one custom field's list, as a searchable RecyclerView whose rows carry
 * each entry's names and a usage count fetched per row. Which list is shown comes only from the
 * fragment arguments, and the two getters reread them on every access. reloadData loads and sorts
 * entries off the main thread into allValues, and updateFilteredValues derives filteredValues,
 * which the adapter reads. mergeIds is the shared merge state: while it is non-empty, row taps,
 * row icons and the add button switch to merging, and every reload empties it. Removing and
 * merging go through the database helper and end with reloadData.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.AlphaNumComparator
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.entity.UdfLookupBase
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.view.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Lists the entries of one pick list (or of a custom field's list) with their usage counts. A tap
 * on an entry or on the add button is handed to the listener, which opens the detail screen. A long
 * press on a pick list's entry checks it for merging: then taps check entries, and the button
 * merges the checked ones into the one picked to keep (DatabaseHelper.merge). An entry's delete
 * button removes it from the list and from the books that use it.
 */
open class ManagePickListFragment : RoboORMSherlockFragment() {

    /**
     * Receives the add and pick taps together with the arguments that identify the list.
     */
    interface ManagePickListFragmentListener {
        fun addNewLookUpItem(fragment: ManagePickListFragment, managePickListInfo: ManagePickListInfo?, udfDefinition: UdfDefinitionBase?)

        fun didPickLookUpItem(fragment: ManagePickListFragment, lookUpItem: ILookupItem, managePickListInfo: ManagePickListInfo?, udfDefinition: UdfDefinitionBase?)
    }

    /**
     * Taken from the application instance when the fragment object is constructed, before any
     * lifecycle callback.
     */
    private val database: Database = CLZApplication.getInstance().database

    private var managePickListFragmentListener: ManagePickListFragmentListener? = null

    private var searchView: SearchView? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Every loaded entry in sorted order; reloadData replaces it as a whole and nothing changes it
     * in place.
     */
    private var allValues: List<ILookupItem> = ArrayList()
    /**
     * The rows the adapter shows: the same list as allValues when the search text is empty,
     * otherwise a filtered copy. Adapter positions index into this list.
     */
    private var filteredValues: List<ILookupItem> = ArrayList()

    /** The entries checked for merging, by id; empty outside merging. */
    private val mergeIds = LinkedHashSet<Int>()
    private var addButton: Button? = null

    /**
     * One-shot: after the next load the list scrolls to the entry with this display name.
     */
    private var scrollToItem: String? = null

    /**
     * Resolved anew on each read from the identifier argument; null when no identifier was set or
     * the provider finds none, and the screen then works on the custom-field list.
     */
    val managePickListInfo: ManagePickListInfo?
        get() {
            val identifier = arguments?.getString(ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER) ?: return null
            return CLZApplication.getInstance().pickListInfoProvider.getPickListInfoForIdentifier(identifier)
        }

    /**
     * The as? cast yields null when the argument is missing or has another type.
     */
    val udfDefinition: UdfDefinitionBase?
        get() = arguments?.getSerializable(ARG_UDF_DEFINITION) as? UdfDefinitionBase

    /**
     * Null values are left out of the bundle. When both are given, the pick list wins.
     */
    fun setArguments(managePickListInfo: ManagePickListInfo?, udfDefinition: UdfDefinitionBase?) {
        val args = Bundle()
        if (managePickListInfo != null) {
            args.putString(ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER, managePickListInfo.identifier)
        }
        if (udfDefinition != null) {
            args.putSerializable(ARG_UDF_DEFINITION, udfDefinition)
        }
        arguments = args
    }

    fun setManagePickListFragmentListener(listener: ManagePickListFragmentListener?) {
        managePickListFragmentListener = listener
    }

    fun setScrollToItem(displayName: String?) {
        scrollToItem = displayName
    }

    fun getTitle(): String {
        // Pick list title first, then the custom field's, then an empty string. The search hint,
        // the button label and the dialog texts are built from it.
        return managePickListInfo?.title ?: udfDefinition?.title ?: ""
    }

    /**
     * Whether the cells show the entry's sort name above its display name.
     */
    open fun hasSortNameCell(): Boolean {
        // Without a pick list, as for a custom-field list, sort-name cells are shown; for a pick
        // list its sortNameCell setting decides. reloadData sorts by the same choice.
        return managePickListInfo?.sortNameCell ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_pick_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchView = view.findViewById(R.id.searchView)
        recyclerView = view.findViewById(R.id.recyclerView)

        searchView?.setIconifiedByDefault(false)
        // For a title of Authors the hint reads "Search authors list"; Locale.ROOT keeps the
        // lowercasing independent of the device language.
        searchView?.queryHint = "Search ${getTitle().lowercase(Locale.ROOT)} list"
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filtering already follows every text change, so submit adds nothing, and returning
            // false leaves it to the SearchView.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                updateFilteredValues(newText)
                return false
            }
        })

        recyclerView?.layoutManager = LinearLayoutManager(view.context)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(DividerItemDecoration(view.context, RecyclerView.VERTICAL, 1))

        // One button with two roles: outside merging it asks the listener for a new entry; during
        // merging it merges the checked entries.
        addButton = view.findViewById<Button>(R.id.addButton)?.apply {
            setOnClickListener {
                if (mergeIds.isEmpty()) {
                    managePickListFragmentListener?.addNewLookUpItem(this@ManagePickListFragment, managePickListInfo, udfDefinition)
                } else {
                    mergeChecked()
                }
            }
        }
        // Sets the label before any data has loaded.
        updateAddButton()

        reloadData()
    }

    /**
     * Loads the entries off the main thread, sorted by sort name when the cells show one and by
     * display name otherwise, then reapplies the search text.
     */
    fun reloadData() {
        // The arguments and the sort choice are read here, on the calling thread, so the IO block
        // works only with these captured values.
        val info = managePickListInfo
        val udf = udfDefinition
        val sortOnSortName = hasSortNameCell()
        // Tied to the fragment's lifecycle, so a load that is still running when the fragment is
        // destroyed is cancelled before it reaches the views.
        lifecycleScope.launch {
            val values: List<ILookupItem> = withContext(Dispatchers.IO) {
                // When both arguments are present the pick list is loaded; when neither is present
                // the list is empty.
                val items: List<ILookupItem> = if (info != null) {
                    database.helper.getLookupItems(info.lookupItemClass)
                } else if (udf != null) {
                    database.helper.udfGetLookupItems(udf)
                } else {
                    emptyList()
                }
                // A null name compares as an empty string, so the sort does not fail on entries
                // that lack one.
                val comparator = AlphaNumComparator()
                if (sortOnSortName) {
                    items.sortedWith { a, b -> comparator.compare(a.getGeneratedSortName() ?: "", b.getGeneratedSortName() ?: "") }
                } else {
                    items.sortedWith { a, b -> comparator.compare(a.getNormalizedDisplayName() ?: "", b.getNormalizedDisplayName() ?: "") }
                }
            }
            // Back on the main thread. Ids checked before the reload may belong to removed or
            // merged entries, so merging ends and the button is relabelled before the rows are
            // rebuilt.
            allValues = values
            mergeIds.clear()
            updateAddButton()
            // The current search text is applied again, so a reload keeps the user's filter.
            updateFilteredValues(searchView?.query?.toString() ?: "")

            // The name is looked up among the filtered rows, so an entry hidden by the search is
            // not scrolled to. The request is dropped either way.
            scrollToItem?.let { name ->
                val index = filteredValues.indexOfFirst { it.getDisplayName() == name }
                if (index >= 0) {
                    recyclerView?.scrollToPosition(index)
                }
                scrollToItem = null
            }
        }
    }

    private fun updateFilteredValues(query: String) {
        if (TextUtils.isEmpty(query)) {
            filteredValues = allValues
        } else {
            // The query is normalized and matched as a substring of each entry's normalized
            // display name, so part of a name, from anywhere in it, finds the entry.
            val normalizedQuery = CLZStringUtils.normalizeForSearchingAndSortingNotNull(query)
            filteredValues = allValues.filter { (it.getNormalizedDisplayName() ?: "").contains(normalizedQuery) }
        }
        // The whole list is rebound because filtering can change rows anywhere.
        adapter.notifyDataSetChanged()
    }

    private fun toggleMerge(item: LookUpItem) {
        // remove returns false when the id was not checked, and only then is the id added, so one
        // call flips the entry. Checking the first entry starts merging and unchecking the last
        // one ends it; the full rebind then shows or hides every row's checkbox and delete button.
        if (!mergeIds.remove(item.id)) mergeIds.add(item.id)
        updateAddButton()
        adapter.notifyDataSetChanged()
    }

    private fun updateAddButton() {
        // With three entries checked in a list titled Author, the label reads "Merge 3 Author
        // Entries".
        addButton?.text = if (mergeIds.isEmpty()) "New ${getTitle()}" else "Merge ${mergeIds.size} ${getTitle()} Entries"
    }

    /** Asks which checked entry to keep, then merges the others into it. */
    private fun mergeChecked() {
        // Only pick-list entries can be merged. The checked ids are matched against the loaded
        // list, so checked keeps the list's order.
        val checked = allValues.filterIsInstance<LookUpItem>().filter { it.id in mergeIds }
        // A merge needs at least two entries; with fewer, merging stays on and a message explains
        // why.
        if (checked.size < 2) {
            ThreeButtonDialogFragment.newInstance("Merge", "Check two or more entries to merge.").show(childFragmentManager)
            return
        }
        // The dialog lists the checked entries' names in the same order as checked, so the picked
        // index selects the entry that is kept and the others are merged into it.
        SingleChoiceDialogFragment.newInstance(object : SingleChoiceDialogFragment.OnSingleChoiceListener {
            override fun onItemClick(dialogFragment: SingleChoiceDialogFragment, index: Int) {
                lifecycleScope.launch {
                    database.helper.merge(checked, checked[index])
                    // Reloading after the merge also ends merging.
                    reloadData()
                }
            }

            override fun onSingleChoiceCanceled(dialogFragment: SingleChoiceDialogFragment) {
            }
        }, "Merge into", checked.map { it.displayName ?: "" }.toTypedArray()).show(childFragmentManager, "merge")
    }

    private fun confirmRemove(item: LookUpItem) {
        lifecycleScope.launch {
            // The count is fetched first so the confirmation can say how many books lose the
            // entry; with a count of 4 the message ends "use it: 4."
            val count = countUsage(item)
            ThreeButtonDialogFragment.newInstance("Remove ${getTitle()}", "Remove \"${item.displayName}\"? It is taken off the books that use it: $count.", "Yes", null, "No", object : ThreeButtonDialogFragment.OnYesNoClickListener() {
                override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
                    lifecycleScope.launch {
                        // Yes removes the entry and reloads the list; No leaves everything as it
                        // was.
                        database.helper.removeLookUpItem(item)
                        reloadData()
                    }
                }

                override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
                }
            }).show(childFragmentManager)
        }
    }

    /**
     * Pick-list entries are counted through the helper's countUsage. Custom-field entries also
     * need the field definition and are counted on the IO dispatcher. Any other entry counts as 0.
     */
    private suspend fun countUsage(item: ILookupItem): Int {
        val udf = udfDefinition
        return if (item is LookUpItem) {
            database.helper.countUsage(item)
        } else if (udf != null && item is UdfLookupBase) {
            withContext(Dispatchers.IO) { database.helper.udfCountUsage(udf, item) }
        } else {
            0
        }
    }

    /**
     * Holders are reused for other entries, so each bind resets every view and listener.
     */
    inner class LookUpItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val checkBoxImageView: ImageView = view.findViewById<View>(R.id.checkBoxImageView) as ImageView
        private val deleteButton: ImageButton = view.findViewById<View>(R.id.deleteButton) as ImageButton
        private val textView: TextView = view.findViewById<View>(android.R.id.text1) as TextView
        private val usageTextView: TextView = view.findViewById<View>(android.R.id.text2) as TextView
        /**
         * Nullable because only the sort-name row layout contains this view.
         */
        private val sortNameTextView: TextView? = view.findViewById<TextView>(R.id.sortname)

        fun bind(item: ILookupItem) {
            // During merging every row shows a checkbox, checked when its id is in mergeIds;
            // custom-field entries can never be checked, so theirs stays unchecked.
            checkBoxImageView.visibility = if (mergeIds.isEmpty()) View.GONE else View.VISIBLE
            checkBoxImageView.setImageResource(if (item is LookUpItem && item.id in mergeIds) R.drawable.ic_checkbox_checked24 else R.drawable.ic_checkbox_unchecked24)
            // The delete button appears only on pick-list entries and is hidden while merging.
            deleteButton.visibility = if (item is LookUpItem && mergeIds.isEmpty()) View.VISIBLE else View.GONE
            deleteButton.setImageResource(R.drawable.ic_remove24)
            deleteButton.setOnClickListener { if (item is LookUpItem) confirmRemove(item) }
            textView.text = item.getDisplayName()
            sortNameTextView?.text = item.getRawSortName()
            // Cleared at once so a reused holder does not show the previous entry's count while
            // the new one loads.
            usageTextView.text = ""
            itemView.setOnClickListener {
                // During merging a tap on a pick-list entry toggles it; custom-field entries, and
                // every tap outside merging, go to the listener.
                if (mergeIds.isNotEmpty() && item is LookUpItem) {
                    toggleMerge(item)
                } else {
                    managePickListFragmentListener?.didPickLookUpItem(this@ManagePickListFragment, item, managePickListInfo, udfDefinition)
                }
            }
            // A long press on a pick-list entry toggles it and returns true to consume the event;
            // for other entries it returns false and nothing changes.
            itemView.setOnLongClickListener {
                if (item is LookUpItem) toggleMerge(item)
                item is LookUpItem
            }
            // A count query starts on every bind, so scrolling starts one per row that comes into
            // view.
            lifecycleScope.launch {
                val count = countUsage(item)
                // The holder may have been rebound to another entry while counting.
                if (bindingAdapterPosition != RecyclerView.NO_POSITION && filteredValues.getOrNull(bindingAdapterPosition) === item) {
                    usageTextView.text = count.toString()
                }
            }
        }
    }

    private val adapter = object : RecyclerView.Adapter<LookUpItemViewHolder>() {
        override fun getItemCount(): Int {
            return filteredValues.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LookUpItemViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // The layout is chosen by hasSortNameCell when the holder is created, so every holder
            // uses the same layout.
            val view = inflater.inflate(if (hasSortNameCell()) R.layout.managepicklists_listitem_sort else R.layout.managepicklists_listitem, parent, false)
            return LookUpItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: LookUpItemViewHolder, position: Int) {
            holder.bind(filteredValues[position])
        }
    }

    companion object {
        /**
         * Bundle keys for the two arguments that setArguments writes.
         */
        private const val ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER = "ARG_MANAGE_PICK_LIST_INFO_IDENTIFIER"
        private const val ARG_UDF_DEFINITION = "ARG_UDF_DEFINITION"
    }
}
