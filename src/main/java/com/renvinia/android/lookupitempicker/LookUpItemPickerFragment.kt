/*
 * Shows a searchable list of lookup items loaded from the database, keeps selected items pinned at
 * the top, and leaves item clicks and apply behaviour to subclasses. onCreate picks a DataSource
 * from either a pick-list info or a UDF definition, and both are kept in a SavedStateHandle-backed
 * view model. reloadData loads the items in a coroutine, merges preselected and selected values,
 * sorts the rest and stores them in allValues. updateFilteredValues then narrows allValues by the
 * search query into filteredValues, which the adapter reads. The add dialog, the edit dialog and
 * the manage-activity result all call reloadData again, and the scroll and select targets are each
 * used once after the next reload.
 */
package com.renvinia.android.lookupitempicker

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.AlphaNumComparator
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.ManagePickListsActivity
import com.renvinia.android.database.Database
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.entity.UdfLookupBase
import com.renvinia.android.fragment.ManagePickListDetailDisplaySortNameFragment
import com.renvinia.android.fragment.ManagePickListDetailFragment
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.picklists.PickListInfoProvider
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class LookUpItemPickerFragment : RoboORMSherlockFragment() {

    /**
     * Keeps the chosen pick-list info and UDF definition in the SavedStateHandle, so that after
     * recreation onCreate can rebuild the data source without reading the arguments again.
     */
    class MyViewModel(private val handle: SavedStateHandle) : ViewModel() {

        var managePickListInfo: ManagePickListInfo?
            get() = handle["managePickListInfo"]
            set(value) { handle["managePickListInfo"] = value }

        var udfDefinition: UdfDefinitionBase?
            get() = handle["udfDefinition"]
            set(value) { handle["udfDefinition"] = value }

    }

    companion object {

        /**
         * Argument keys: the pick-list identifier is a string resolved through the provider, and
         * the UDF definition is read as a Serializable.
         */
        internal const val ARG_MANAGE_PICKLIST_INFO_IDENTIFIER = "ARG_MANAGE_PICKLIST_INFO_IDENTIFIER"
        internal const val ARG_SORTNAME_CELL = "ARG_SORTNAME_CELL"
        internal const val ARG_UDF_DEFINITION = "ARG_UDF_DEFINITION"

        /**
         * Dialog tags: the add dialog goes on the activity's fragment manager and the edit dialog
         * on this fragment's child manager.
         */
        private const val FRAGMENT_TAG_ADD_LOOKUPITEM = "FRAGMENT_TAG_ADD_LOOKUPITEM"
        private const val FRAGMENT_TAG_EDIT_LOOKUPITEM = "FRAGMENT_TAG_EDIT_LOOKUPITEM"

    }

    private val managePickListInfoProvider: PickListInfoProvider = CLZApplication.instance.pickListInfoProvider
    private val viewModel by viewModels<MyViewModel>()

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created. A true result means the managed lists changed, so the items are loaded
     * again.
     */
    private val managePickListsActivityLauncher = registerForActivityResult(ManagePickListsActivity.Contract()) { didChangeSomething ->
        if (didChangeSomething) {
            reloadData()
        }
    }

    private lateinit var database: Database
    private lateinit var appConstants: AppConstants
    private var searchView: SearchView? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var manageButtonContainer: FrameLayout
    private lateinit var manageButton: Button
    private lateinit var addButtonContainer: FrameLayout
    private lateinit var addButton: Button

    /**
     * Assigned in onCreate. Reading it earlier, for example from a field initializer, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataSource: DataSource

    /**
     * After each reload this holds the selected items first, then the rest in sort order. It stays
     * on the fragment instance, so it outlives a recreated view.
     */
    var allValues: MutableList<ILookupItem> = ArrayList()
        private set
    /**
     * When the query is empty this is the same list object as allValues, not a copy.
     */
    var filteredValues: List<ILookupItem> = ArrayList()
        private set

    var valueTitle = ""
    /**
     * Display names that become selected on the first reload only. Matching is by exact display
     * name, and a name with no matching item is dropped silently.
     */
    var preselectedValues: List<String> = ArrayList()
    /**
     * Insertion order is kept, so pinned items appear in the order they were selected.
     */
    val selectedValues = LinkedHashSet<ILookupItem>()

    /**
     * Guards the preselection so it runs once; later reloads keep whatever the selection has
     * become since then.
     */
    private var didAddPreselectedValues = false

    /**
     * One-shot targets, matched by display name, that the next reloadData consumes and then
     * clears.
     */
    var scrollToItem: String? = null
    var selectItem: String? = null

    private val managePickListDetailFragmentListener = object : ManagePickListDetailFragment.ManagePickListDetailFragmentListener {
        override fun requestClose(fragment: ManagePickListDetailFragment?) {}
    }

    abstract val shouldShowCheckBoxesInCells: Boolean
    abstract fun onItemClick(position: Int, lookUpItem: ILookupItem)

    abstract fun applyButtonPushed()
    abstract val shouldShowApplyButton: Boolean

    /**
     * The adapter uses a single view type, so every cell gets the same layout, chosen by the data
     * source. UDF sources always get the sort-name layout.
     */
    open fun getNewLookUpItemViewHolder(parent: ViewGroup): LookUpItemViewHolder {
        return if (dataSource.hasSortNameCell()) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lookupitempicker_listitem_sortname, parent, false)
            LookUpItemViewHolderSortName(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.lookupitempicker_listitem, parent, false)
            LookUpItemViewHolder(view)
        }
    }

    /**
     * currentJob tracks this cell's usage-count coroutine, so that a recycled cell can cancel the
     * old count before it starts a new one.
     */
    open inner class LookUpItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val mTextView: TextView
        val mUsageView: TextView
        val checkBoxImageView: ImageView
        val editButton: ImageButton
        var currentJob: Job? = null

        init {
            // The non-null assertions require both item layouts to contain all four ids; otherwise
            // creating the holder throws.
            mTextView = view.findViewById(android.R.id.text1)!!
            mUsageView = view.findViewById(android.R.id.text2)!!
            checkBoxImageView = view.findViewById(R.id.checkBoxImageView)!!
            editButton = view.findViewById(R.id.editButton)!!
        }

        open fun bind(position: Int, fragment: LookUpItemPickerFragment) {
            // Suppose a cell is bound to item A and then rebound to B before A's count returns.
            // Without this cancel, A's count could land in B's usage view.
            currentJob?.cancel()
            val item = fragment.filteredValues[position]
            mTextView.text = item.getDisplayName()

            // Membership uses ILookupItem equality. reloadData replaces selected entries with the
            // freshly loaded instances, so this check matches objects in the current list.
            val isCheckboxMarked = fragment.selectedValues.contains(item)
            if (isCheckboxMarked) {
                checkBoxImageView.setImageResource(R.drawable.ic_checkbox_checked24)
            } else {
                checkBoxImageView.setImageResource(R.drawable.ic_checkbox_unchecked24)
            }
            checkBoxImageView.visibility = if (fragment.shouldShowCheckBoxesInCells) View.VISIBLE else View.GONE

            // The listener captures the position and the item as they were at bind time.
            itemView.setOnClickListener { fragment.onItemClick(position, item) }

            // Every bind here hides the edit button, even though its click listener is still set.
            editButton.visibility = View.GONE
            editButton.setOnClickListener { fragment.editLookUpItem(item) }

            // Runs on the fragment's lifecycleScope: the count comes from the IO dispatcher and is
            // written back on the main thread. Until it arrives, the cell shows the text from its
            // previous binding.
            currentJob = lifecycleScope.launch {
                try {
                    val count = withContext(Dispatchers.IO) {
                        dataSource.countUsage(item)
                    }
                    mUsageView.text = count.toString()
                } catch (e: CancellationException) {
                    // The cell was rebound or its scope cancelled; keep the current text.
                } catch (e: Exception) {
                    // Any failure other than cancellation shows a fixed marker instead of a
                    // number.
                    mUsageView.text = "err"
                }
            }
        }

    }

    /**
     * Editing and adding are delegated to the data source, which decides which dialog to show.
     */
    private fun editLookUpItem(item: ILookupItem) {
        dataSource.editItem(item)
    }

    private fun showAddLookUpItemDialog() {
        dataSource.showAddItemDialog()
    }

    /**
     * Runs the base bind first, then fills in the raw sort name for the same filtered position.
     */
    inner class LookUpItemViewHolderSortName(view: View) : LookUpItemViewHolder(view) {

        val sortNameTextView: TextView

        init {
            sortNameTextView = view.findViewById(R.id.sortNameTextView)!!
        }

        override fun bind(position: Int, fragment: LookUpItemPickerFragment) {
            super.bind(position, fragment)
            val item = fragment.filteredValues[position]
            sortNameTextView.text = item.getRawSortName()
        }
    }

    /**
     * Each call reads filteredValues directly. Because that list is replaced as a whole, every
     * change is followed by notifyDataSetChanged rather than by item-level notifications.
     */
    val recyclerViewAdapter: RecyclerView.Adapter<LookUpItemViewHolder> = object : RecyclerView.Adapter<LookUpItemViewHolder>() {

        override fun getItemCount(): Int {
            return filteredValues.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LookUpItemViewHolder {
            return getNewLookUpItemViewHolder(parent)
        }

        override fun onBindViewHolder(holder: LookUpItemViewHolder, position: Int) {
            holder.bind(position, this@LookUpItemPickerFragment)
        }
    }

    /**
     * With an empty query, allValues is shown as it is. Otherwise both the query and each item's
     * name are normalized, and an item is kept when its name contains the query. The order of
     * allValues is preserved, so pinned selected items stay on top. A null normalized name counts
     * as an empty string.
     */
    private fun updateFilteredValues(query: String) {
        if (TextUtils.isEmpty(query)) {
            filteredValues = allValues
            recyclerViewAdapter.notifyDataSetChanged()
            return
        }

        val normalizedQuery = CLZStringUtils.normalizeForSearchingAndSortingNotNull(query)

        val newFilteredValues = ArrayList<ILookupItem>()
        for (item in allValues) {
            val normalizedDisplayName = item.getNormalizedDisplayName() ?: ""
            if (normalizedDisplayName.contains(normalizedQuery)) {
                newFilteredValues.add(item)
            }
        }
        this.filteredValues = newFilteredValues

        recyclerViewAdapter.notifyDataSetChanged()
    }

    /**
     * Empty when there is no search view, so filtering then shows every item.
     */
    val query: String
        get() = searchView?.query?.toString() ?: ""

    /**
     * The application singletons are read before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        database = CLZApplication.instance.database
        appConstants = CLZApplication.instance.appConstants

        super.onCreate(savedInstanceState)

        // Arguments are read only on the first creation. After recreation the view model's saved
        // values are used instead.
        if (savedInstanceState == null) {
            val args = arguments
            viewModel.udfDefinition = args?.getSerializable(ARG_UDF_DEFINITION) as? UdfDefinitionBase
            val managePickListInfoIdentifier = args?.getString(ARG_MANAGE_PICKLIST_INFO_IDENTIFIER)
            managePickListInfoIdentifier?.let {
                // An empty identifier is ignored, just like a missing one.
                if (managePickListInfoIdentifier.isNotEmpty()) {
                    viewModel.managePickListInfo = managePickListInfoProvider.getPickListInfoForIdentifier(managePickListInfoIdentifier)
                }
            }
        }

        // When both are present the pick-list info wins. When neither is present the fragment
        // cannot work and creation fails.
        dataSource = when {
            viewModel.managePickListInfo != null -> LookUpItemDataSource(viewModel.managePickListInfo!!)
            viewModel.udfDefinition != null -> UdfLookupDataSource(viewModel.udfDefinition!!)
            else -> throw IllegalStateException("fragment needs a valid managePickListInfoIdentifier or udfDefinition")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lookupitempicker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The search view is optional, and every use of it goes through a safe call.
        searchView = view.findViewById(R.id.searchView)
        mRecyclerView = view.findViewById(R.id.recyclerView)!!

        searchView?.setIconifiedByDefault(false)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Returning false leaves submit handling to the SearchView's default behaviour.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Filters again on every text change, so results follow each keystroke.
            override fun onQueryTextChange(newText: String): Boolean {
                updateFilteredValues(newText)
                return false
            }
        })

        mRecyclerView.layoutManager = LinearLayoutManager(view.context)
        mRecyclerView.adapter = recyclerViewAdapter
        mRecyclerView.addItemDecoration(DividerItemDecoration(view.context, RecyclerView.VERTICAL, 1))

        val barColor = view.context.getColor(R.color.textColorSecondary)
        val popupBackgroundColor = view.context.getColor(R.color.colorPrimary)
        RFastScroller(mRecyclerView, barColor, popupBackgroundColor)

        addButton = view.findViewById<Button>(R.id.addButton)!!
                .apply {
                    setOnClickListener {
                        showAddLookUpItemDialog()
                    }
                }

        manageButtonContainer = view.findViewById(R.id.manageButtonContainer)!!
        manageButton = view.findViewById<Button>(R.id.manageButton)!!
                .apply {
                    text = "Manage ${dataSource.getTitlePlural()}"
                    setOnClickListener {
                        // Passes whichever of the pick-list info and the UDF definition was set;
                        // the other one is null.
                        managePickListsActivityLauncher.launch(
                            ManagePickListsActivity.ManagePickListsActivityInput(
                                appConstants.managePickListsActivityClass as Class<out ManagePickListsActivity>,
                                viewModel.managePickListInfo,
                                viewModel.udfDefinition
                            )
                        )
                    }
                }

        // The first label uses the title as it is; the layout listener below then switches it to a
        // lowercase title or to the short form.
        addButton.text = "New ${dataSource.getTitle()}"
        addButtonContainer = view.findViewById(R.id.addButtonContainer)!!
        // Shorten the button label when it no longer fits its container
        addButtonContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (top != oldTop || left != oldLeft || right != oldRight || bottom != oldBottom) {
                val containerWidth = addButtonContainer.measuredWidth
                val buttonWidth = addButton.measuredWidth
                // For example, with the title "Genre", a 300 px container and a 200 px button, the
                // label becomes "New genre". If the button measures 320 px, the label becomes just
                // "New".
                if (buttonWidth < containerWidth) {
                    val titleLowerCase = dataSource.getTitle().lowercase()
                    addButton.text = "New $titleLowerCase"
                }
                else {
                    addButton.text = "New"
                }
            }
        }

        // On the first view this runs before any data has loaded, so the list starts empty. On a
        // recreated view it shows the allValues that were kept.
        updateFilteredValues(query)

        searchView?.let {
            val titleLowerCase = dataSource.getTitle().lowercase()
            it.queryHint = "Search $titleLowerCase list"
        }

        recyclerViewAdapter.notifyDataSetChanged()

        // Applies the same fitting rule to the manage button: the plural label when the button
        // fits, otherwise the short form.
        manageButtonContainer.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (top != oldTop || left != oldLeft || right != oldRight || bottom != oldBottom) {
                val containerWidth = manageButtonContainer.measuredWidth
                val buttonWidth = manageButton.measuredWidth
                if (buttonWidth < containerWidth) {
                    manageButton.text = "Manage ${dataSource.getTitlePlural()}"
                }
                else {
                    manageButton.text = "Manage"
                }
            }
        }

        // Loads the items after the whole view has been set up, because the coroutine touches the
        // recycler view and the search view.
        reloadData()

        // With clip-to-padding off, rows draw behind the system bar while the last rows can still
        // scroll above it. The bottom padding is the initial padding plus the system bars' bottom
        // inset.
        mRecyclerView.clipToPadding = false
        mRecyclerView.doOnApplyWindowInsetsPadding { v, insets, initialPadding ->
            val bottomBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                bottom = initialPadding.bottom + bottomBars.bottom
            )
        }
    }

    /**
     * Runs on the main-thread lifecycle scope; only getItems suspends, and everything after it
     * changes the fragment's state on the main thread.
     */
    fun reloadData() {
        lifecycleScope.launch {
            val newValues = dataSource.getItems()

            searchView?.setQuery(query, false)

            // For example, with preselected names ["Rock", "Jazz"] and loaded items that include
            // only Rock, the selection becomes {Rock}. Only the first item with each name is
            // matched.
            if (!didAddPreselectedValues) {
                didAddPreselectedValues = true
                preselectedValues.forEach { stringValue ->
                    newValues.find {
                        it.getDisplayName() == stringValue
                    }
                    ?.let {
                        selectedValues.add(it)
                    }
                }
            }

            // Replace the selected items by their freshly loaded counterparts
            val updatedSelectedValues = LinkedHashSet<ILookupItem>()
            // Matching is by display name, so a selected item that was renamed or deleted drops
            // out of the selection. The selection order is kept.
            selectedValues.forEach { selectedValue ->
                newValues.find {
                    selectedValue.getDisplayName() == it.getDisplayName()
                }
                ?.let {
                    updatedSelectedValues.add(it)
                }
            }

            selectedValues.clear()
            selectedValues.addAll(updatedSelectedValues)

            // Items that are not selected are sorted by their generated sort names using
            // AlphaNumComparator.
            val sortedNonSelectedValues: List<ILookupItem> = ArrayList<ILookupItem>().apply {
                newValues.forEach { value ->
                    if (!selectedValues.contains(value)) {
                        add(value)
                    }
                }
                sortWith(object : Comparator<ILookupItem> {
                    private val mAlphaNumComparator = AlphaNumComparator()
                    override fun compare(lhs: ILookupItem, rhs: ILookupItem): Int {
                        return mAlphaNumComparator.compare(lhs.getGeneratedSortName(), rhs.getGeneratedSortName())
                    }
                })
            }
            // For example, with loaded items [C, A, B] and the selection {B}, the combined list is
            // [B, A, C].
            val combinedList = ArrayList<ILookupItem>()
            combinedList.addAll(selectedValues)
            combinedList.addAll(sortedNonSelectedValues)

            combinedList.removeAll { it == null }
            allValues = combinedList

            // Filtering again with the current query keeps an active search after the list has
            // been reloaded.
            updateFilteredValues(query)

            // The search runs over filteredValues, so an item hidden by the current query is not
            // scrolled to. The target is cleared either way.
            scrollToItem?.let { displayName ->
                for (i in filteredValues.indices) {
                    if (filteredValues[i].getDisplayName() == scrollToItem) {
                        mRecyclerView.scrollToPosition(i)
                        break
                    }
                }
                scrollToItem = null
            }

            // Acts as if the user had tapped the matching row, once, and then clears the target.
            // The add dialogs set it so that a newly created item gets picked.
            selectItem?.let { displayName ->
                for (i in filteredValues.indices) {
                    if (filteredValues[i].getDisplayName() == selectItem) {
                        onItemClick(i, filteredValues[i])
                        break
                    }
                }
                selectItem = null
            }
        }
    }

    /**
     * Covers the two item sources. Loading and counting are suspend functions; the other members
     * are synchronous and are called on the main thread.
     */
    abstract class DataSource {

        abstract suspend fun getItems(): List<ILookupItem>
        abstract suspend fun countUsage(item: ILookupItem): Int
        abstract fun hasSortNameCell(): Boolean
        abstract fun getTitle(): String
        abstract fun getTitlePlural(): String
        abstract fun editItem(item: ILookupItem)
        abstract fun showAddItemDialog()

    }

    /**
     * Its items are LookUpItem instances. countUsage and editItem cast to that type, so an item
     * from any other source throws ClassCastException.
     */
    inner class LookUpItemDataSource(val managePickListInfo: ManagePickListInfo) : DataSource() {

        override suspend fun getItems(): List<ILookupItem> {
            return database.getHelper().getLookupItems(managePickListInfo.lookupItemClass)
        }

        override suspend fun countUsage(item: ILookupItem): Int {
            return database.getHelper().countUsage(item as LookUpItem)
        }

        override fun hasSortNameCell(): Boolean {
            return managePickListInfo.sortNameCell
        }

        override fun getTitle(): String {
            return managePickListInfo.title
        }

        override fun getTitlePlural(): String {
            return managePickListInfo.titlePlural
        }

        /**
         * Creates the dialog reflectively from the class in the pick-list info, which needs a
         * no-argument constructor, and passes the item's id.
         */
        override fun editItem(item: ILookupItem) {
            item as LookUpItem
            val fragment = managePickListInfo.detailFragmentClass.newInstance() as ManagePickListDetailFragment
            fragment.setArguments(managePickListInfo.identifier, null, null, false, item.id)
            fragment.managePickListDetailFragmentListener = managePickListDetailFragmentListener
            // After an edit, the list scrolls to the item under its possibly changed display name.
            // The list is reloaded on every dismiss, even when there is no item to scroll to.
            fragment.setOnDismissListener {
                if (fragment.getCurrentLookupItem() != null) {
                    // Scroll back to the edited item, by its display name after the edit
                    scrollToItem = fragment.getCurrentLookupItem()?.getDisplayName()
                }
                reloadData()
            }
            // Shown on the child fragment manager, so the edit dialog is tied to this fragment.
            fragment.show(childFragmentManager, FRAGMENT_TAG_EDIT_LOOKUPITEM)
        }

        override fun showAddItemDialog() {
            val fragment = managePickListInfo.detailFragmentClass.newInstance() as ManagePickListDetailFragment
            // Passes the current search text to the new dialog.
            fragment.setArguments(managePickListInfo.identifier, null, this@LookUpItemPickerFragment.query, true, null)
            fragment.managePickListDetailFragmentListener = object : ManagePickListDetailFragment.ManagePickListDetailFragmentListener {
                override fun requestClose(sender: ManagePickListDetailFragment?) {
                    fragment.dismiss()
                }
            }
            // A dismiss, including one from an explicit close request, sets the scroll and
            // select targets and reloads.
            fragment.setOnDismissListener {
                fragment.getCurrentLookupItem()?.let {
                    scrollToItem = it.getDisplayName()
                    selectItem = it.getDisplayName()
                }
                reloadData()
            }
            // Unlike the edit dialog, this one is shown on the activity's fragment manager.
            fragment.show(requireActivity().supportFragmentManager, FRAGMENT_TAG_ADD_LOOKUPITEM)
        }
    }

    /**
     * Items are UdfLookupBase instances, and countUsage casts to that type. A missing plural name
     * becomes an empty string, so the manage button then reads just "Manage ".
     */
    inner class UdfLookupDataSource(val udfDefinition: UdfDefinitionBase) : DataSource() {

        override suspend fun getItems(): List<ILookupItem> {
            return database.getHelper().udfGetLookupItems(udfDefinition)
        }

        override suspend fun countUsage(item: ILookupItem): Int {
            val lookupItem = item as UdfLookupBase
            return database.getHelper().udfCountUsage(udfDefinition, lookupItem)
        }

        override fun hasSortNameCell(): Boolean {
            return true
        }

        override fun getTitle(): String {
            return udfDefinition.name
        }

        override fun getTitlePlural(): String {
            return udfDefinition.namePlural ?: ""
        }

        override fun editItem(item: ILookupItem) {
        }

        override fun showAddItemDialog() {
            // Always uses the display-and-sort-name detail dialog, and passes the UDF definition
            // in place of a pick-list identifier.
            val fragment = ManagePickListDetailDisplaySortNameFragment()
            fragment.setArguments(null, udfDefinition, this@LookUpItemPickerFragment.query, true, null)
            fragment.managePickListDetailFragmentListener = object : ManagePickListDetailFragment.ManagePickListDetailFragmentListener {
                override fun requestClose(sender: ManagePickListDetailFragment?) {
                    fragment.dismiss()
                }
            }
            // Mirrors the pick-list add flow: scroll to and select the created item, then reload.
            fragment.setOnDismissListener {
                fragment.getCurrentLookupItem()?.let {
                    scrollToItem = it.getDisplayName()
                    selectItem = it.getDisplayName()
                }
                reloadData()
            }
            fragment.show(requireActivity().supportFragmentManager, FRAGMENT_TAG_ADD_LOOKUPITEM)
        }
    }
}
