/*
 * Shows a dialog-style folder picker with two sections. Favorites holds static entries, starred
 * single folders and saved multi-level folder sets; Other Fields holds every other folder, and the
 * search bar narrows both. filterFieldsAndReloadList rebuilds the whole row list from
 * getFilteredItems after each change to the search text, the favorites or the saved sets, then
 * passes it to a FlexibleAdapter. Tapping a row calls didSelectItem or didSelectStaticFavorite,
 * which store the pick in the companion's pickedFolderSet and finish. Contract clears that field
 * when it builds the launch intent and reads it back in parseResult. Favorites are kept in Prefs
 * as folder identifiers, and multi-level sets are added through AddNewFavoriteFoldersActivity.
 */
package com.renvinia.android.fragment

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.RoboORMSherlockActivity
import com.renvinia.android.database.Database
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.addMultiLevelFoldersSet
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.getMultiLevelFolderSets
import com.renvinia.android.util.removeMultiLevelFoldersSet
import com.renvinia.android.view.DividerItemDecoration
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

open class FolderActivity : RoboORMSherlockActivity() {

    override val isDialogActivity = true
    /**
     * When true, rows show a filled or empty circle for membership in selectedFields or
     * selectedStaticFavorites; when false the selection icon is hidden.
     */
    open val isMultiSelect = false

    private lateinit var recyclerView: RecyclerView

    private lateinit var prefs: Prefs
    private lateinit var folderProvider: FolderProvider

    private val database: Database = CLZApplication.instance.database

    class MyViewModel(handle: SavedStateHandle) : ViewModel()

    private val viewModel: MyViewModel by viewModels()

    /**
     * Seeded from preSelectedFields in onCreate before the first bind; didSelectItem toggles
     * membership, and PickItemFlexibleItem reads it to choose the selection icon.
     */
    val selectedFields = mutableListOf<FolderSet>()
    val selectedStaticFavorites = mutableListOf<String>()

    /**
     * Set once in onCreate (smallest width of 600 dp or more) and not recomputed, so only such
     * screens get the sized window from setWindowSize.
     */
    private var inTabletLayout: Boolean = false

    /**
     * In-memory copy of the starred single-folder sets, loaded once in onCreate and written to
     * Prefs by toggleFavorite; filtering and the star icons read this set, not Prefs.
     */
    private val favoritesSet = mutableSetOf<FolderSet>()
    /**
     * Replaced by a new list on every reload; the delayed lookup after
     * AddNewFavoriteFoldersActivity returns scans it to find the row it just added.
     */
    private var items = mutableListOf<AbstractFlexibleItem<*>>()
    /**
     * Evaluated on first use, so folderProvider must already be assigned; each folder becomes a
     * one-folder FolderSet, and the list is never rebuilt while the activity lives.
     */
    val allPickItems: List<FolderSet> by lazy {
        folderProvider.getAllFolders().map {
            FolderSet(listOf(it))
        }
    }

    private lateinit var searchBar: EditText
    /**
     * Starts empty; rows arrive only through updateDataSet in filterFieldsAndReloadList.
     */
    private val flexibleAdapter: FlexibleAdapter<AbstractFlexibleItem<*>> = FlexibleAdapter(ArrayList<AbstractFlexibleItem<*>>())

    private lateinit var addNewFavoriteFoldersActivityLauncher: ActivityResultLauncher<AddNewFavoriteFoldersActivity.ActivityInput>

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both are assigned before anything reads them, since the first filterFieldsAndReloadList
        // uses them through allPickItems, getFilteredItems and getFavorites.
        folderProvider = CLZApplication.instance.folderProvider
        prefs = CLZApplication.instance.prefs

        // For example, a device whose smallest width is 720 dp counts as tablet, one at 411 dp
        // does not.
        inTabletLayout = resources.configuration.smallestScreenWidthDp >= 600

        super.onCreate(savedInstanceState)

        // Runs when AddNewFavoriteFoldersActivity returns. A single folder is starred unless
        // getFavorites already lists it; two or more are saved as a multi-level set of
        // identifiers; an empty result only clears the selection and reloads.
        addNewFavoriteFoldersActivityLauncher = registerForActivityResult(AddNewFavoriteFoldersActivity.Contract()) { result: AddNewFavoriteFoldersActivity.ActivityOutput ->
            flexibleAdapter.clearSelection()

            if (result.folders.isNotEmpty()) {
                if (result.folders.size == 1) {
                    if (!getFavorites().contains(FolderSet(result.folders))) {
                        toggleFavorite(FolderSet(result.folders))
                    }
                } else {
                    prefs.addMultiLevelFoldersSet(result.folders.map { it.folderIdentifier })
                }
            }

            // Reloads first so the new favorite has a row before the delayed lookup below searches
            // for it.
            filterFieldsAndReloadList()

            // After 500 ms, finds the first row (multi-level or single-folder) whose folders equal
            // the returned ones and has a valid adapter position. If found, it is selected,
            // redrawn and scrolled into view. If the search filter hides it, nothing happens.
            recyclerView.postDelayed(
                {
                    var resultIndex = -1
                    for (item in items) {
                        if (item is MultilevelItem && item.folderSet.folders == result.folders) {
                            resultIndex = flexibleAdapter.getGlobalPositionOf(item)
                            if (resultIndex >= 0) break
                        }
                        if (item is PickItemFlexibleItem && item.pickItem.folders == result.folders) {
                            resultIndex = flexibleAdapter.getGlobalPositionOf(item)
                            if (resultIndex >= 0) break
                        }
                    }

                    if (resultIndex >= 0) {
                        flexibleAdapter.addSelection(resultIndex)
                        flexibleAdapter.notifyItemChanged(resultIndex)
                        recyclerView.scrollToPosition(resultIndex)

                        // A further 1000 ms later every selection is cleared again, so the new row
                        // is only briefly highlighted.
                        recyclerView.postDelayed(
                            {
                                // Walks a toList copy of the selected positions, clearing and
                                // redrawing each one.
                                flexibleAdapter.selectedPositions.toList().map { indexToRemove -> flexibleAdapter.removeSelection(indexToRemove); flexibleAdapter.notifyItemChanged(indexToRemove) }
                            }, 1000L
                        )
                    }

                },
                500L
            )
        }

        setContentView(R.layout.activity_pick_folders)

        // Touches outside the dialog window do not close it; it closes only through a pick, back
        // or the home button.
        setFinishOnTouchOutside(false)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.title = "Select Folder Field:"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Copied in before the first reload so the first bind already shows these as selected.
        selectedFields.addAll(preSelectedFields)
        selectedStaticFavorites.addAll(preSelectedStaticFavorites)

        // Must be filled before filterFieldsAndReloadList below, because getFilteredItems splits
        // folders into favorites and others by this set.
        favoritesSet.addAll(getFavorites())

        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.addItemDecoration(DividerItemDecoration(this, 1, 2))

        recyclerView.setAdapter(flexibleAdapter)

        // Only highlights rows: in a non-IDLE mode it toggles the selection and rebinds the row.
        // The actual pick comes from each view holder's onClick.
        flexibleAdapter.mItemClickListener = FlexibleAdapter.OnItemClickListener { view, position ->
            if (flexibleAdapter.mode != SelectableAdapter.Mode.IDLE) {
                flexibleAdapter.toggleSelection(position)
            }
            val flexibleItem = flexibleAdapter.getItem(position)

            if (flexibleItem != null) {
                flexibleAdapter.updateItem(flexibleItem)
            }

            true
        }

        searchBar = findViewById<EditText>(R.id.searchBar)!!

        // Every edit of the search text rebuilds the full list.
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                filterFieldsAndReloadList()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        searchBar.setSingleLine()

        filterFieldsAndReloadList()

        // Set after the first load; from here on the click listener toggles a single selection.
        flexibleAdapter.mode = SelectableAdapter.Mode.SINGLE

        val coordinatorView = findViewById<View>(R.id.coordinatorLayout)!!

        // The top inset is added to the coordinator's padding; the recycler view gets the bottom
        // inset with clipping off, so rows can scroll into the padded area.
        coordinatorView.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            view.updatePadding(top = initialPadding.top + insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        }

        recyclerView.setClipToPadding(false)
        recyclerView.doOnApplyWindowInsetsPadding { view, insets, initialPadding ->
            view.updatePadding(bottom = initialPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
        }
    }

    /**
     * Width is 95% of the screen, capped at 600 dp in pixels; height is always 95%. Example, if
     * 600 dp is 1200 px: a 1000 px wide screen gives 950 px, a 2000 px one gives 1200 px.
     */
    private fun setWindowSize() {
        val displayMetrics = resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels

        var maxWidth = CLZUtils.convertDpToPixel(600)

        val dialogWidth = (width * 0.95).toInt()
        if (dialogWidth <= maxWidth) {
            maxWidth = dialogWidth
        }
        val dialogHeight = (height * 0.95).toInt()

        window!!.setLayout(maxWidth, dialogHeight)
    }

    /**
     * Only tablet layouts are resized; the layout is applied before the base class handles the
     * attach.
     */
    override fun onAttachedToWindow() {
        if (inTabletLayout) {
            setWindowSize()
        }
        super.onAttachedToWindow()
    }

    /**
     * Runs again after a configuration change, because display metrics such as width and height
     * can have changed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (inTabletLayout) {
            setWindowSize()
        }
    }

    /**
     * Row order: Favorites header, each static favorite (not filtered by search), the sorted
     * favorites and multi-level sets, the add button, the Other Fields header, then the remaining
     * matching folders.
     */
    private fun filterFieldsAndReloadList() {
        val filteredItems = getFilteredItems()

        items = mutableListOf()

        items.add(HeaderItem("Favorites"))
        staticFavorites.forEach { staticFavorite ->
            items.add(StaticFavoriteItem(staticFavorite))
        }
        filteredItems.combinedFavorites.forEach {
            // A saved set is shown as a multi-level row only while it still resolves to more than
            // one folder; getFolderSetFor drops unknown identifiers, so a shrunken set shows as a
            // plain row.
            if (it.folders.size > 1) {
                items.add(MultilevelItem(it))
            } else {
                items.add(PickItemFlexibleItem(it))
            }
        }

        items.add(AddNewFavoriteItem())

        items.add(HeaderItem("Other Fields"))
        filteredItems.items.forEach {
            items.add(PickItemFlexibleItem(it))
        }

        // The adapter receives the same list object that the field holds, and later lookups scan
        // that list.
        flexibleAdapter.updateDataSet(items, true)
    }

    private fun addNewFavoriteButtonPushed() {
        addNewFavoriteFoldersActivityLauncher.launch(AddNewFavoriteFoldersActivity.ActivityInput())
    }

    /**
     * Removes the set from Prefs and then drops only this row from the adapter without a full
     * reload; the field items keeps the row until the next reload.
     */
    private fun deleteMultiLevelFolderSet(item: MultilevelItem, folderSet: FolderSet) {
        prefs.removeMultiLevelFoldersSet(folderSet.identifiers)

        val itemPosition = flexibleAdapter.getGlobalPositionOf(item)
        flexibleAdapter.removeItem(itemPosition)
    }

    /**
     * Result of one filter pass. favorites and items split the matching single folders by
     * favoritesSet, multiLevel holds the matching saved sets, and combinedFavorites is favorites
     * plus multiLevel sorted by title.
     */
    inner class FilteredItems(
        val filter: String,
        val favorites: List<FolderSet>,
        val multiLevel: List<FolderSet>,
        val items: List<FolderSet>,
        val combinedFavorites: List<FolderSet>
    ) {
    }

    private fun getFilteredItems(): FilteredItems {
        // The search text and each title go through the same normalization, and a row matches when
        // its normalized title contains the normalized search text.
        val lowerCarsFilter = CLZStringUtils.normalizeForSearchingAndSortingNotNull(searchBar.text.toString())

        // Sorted by raw title, not by the normalized one; the favorites and items split below keep
        // this order.
        val lowerCasePickItems = allPickItems.filter { CLZStringUtils.normalizeForSearchingAndSortingNotNull(it.title).contains(lowerCarsFilter) }.sortedBy { it.title }
        // Membership here uses FolderSet equality against the starred sets.
        val favoritesList = lowerCasePickItems.filter { favoritesSet.contains(it) }

        // Saved sets are matched on their combined title, and they are not checked against
        // favoritesSet.
        val multiLevelFolderSets = prefs.getMultiLevelFolderSets()
        val multiLevelFolder = multiLevelFolderSets.map { getFolderSetFor(it) }.filter {
            val lowerCase = CLZStringUtils.normalizeForSearchingAndSortingNotNull(it.title)
            lowerCase.contains(lowerCarsFilter)
        }

        // Example: folders A, B and C with B starred give favorites [B] and items [A, C].
        val filteredItems = lowerCasePickItems.filter { favoritesList.contains(it).not() }

        val result = mutableListOf<FolderSet>()
        result.addAll(favoritesList)
        result.addAll(multiLevelFolder)

        return FilteredItems(lowerCarsFilter, favoritesList, multiLevelFolder, filteredItems, result.sortedBy { it.title })
    }

    /**
     * Identifiers that the provider cannot resolve are skipped, so the returned set can be shorter
     * than the path or even empty.
     */
    private fun getFolderSetFor(folderPath: List<String>): FolderSet {
        val folders = folderPath.mapNotNull { folderIdentifier -> folderProvider.getFolderWithIdentifier(folderIdentifier) }

        return FolderSet(folders)
    }

    /**
     * A null value hides the left icon on folder and static rows.
     */
    open val overrideLeftIconImageResource: Int? get() = R.drawable.ic_folder_open

    open val preSelectedFields: List<FolderSet> get() = emptyList()
    open val preSelectedStaticFavorites: List<String> get() = emptyList()

    /**
     * Reads the stored favorite identifiers from Prefs, passing the identifiers of the most
     * popular folders, and keeps every known folder whose identifier is stored. The result follows
     * getAllFolders order, with each folder wrapped as a one-folder set.
     */
    open fun getFavorites(): List<FolderSet> {
        val mostPopularFolders = folderProvider.getMostPopularFolders().map { it.folderIdentifier }.toSet()
        val favorites = prefs.getFolderFavorites(mostPopularFolders)
        return folderProvider.getAllFolders().filter { favorites.contains(it.identifier) }.map { FolderSet(listOf(it)) }
    }

    /**
     * Only sets with exactly one folder are stored, by that folder's identifier; multi-level sets
     * are stored separately through the multi-level Prefs calls.
     */
    fun saveFavorites(favoritesList: Set<FolderSet>) {
        prefs.setFolderFavorites(favoritesList.filter { it.folders.size == 1 }.map { it.folders[0].identifier }.toSet())
    }

    /**
     * remove returns false when the set was absent, which turns the call into an add. The whole
     * set is then saved.
     */
    private fun toggleFavorite(folderSet: FolderSet) {
        if (favoritesSet.remove(folderSet).not()) {
            favoritesSet.add(folderSet)
        }
        saveFavorites(favoritesSet)
    }

    /**
     * Static rows are shown above the starred folders regardless of the search text.
     */
    open val staticFavorites: List<String> get() = listOf(NO_FOLDERS_TITLE)

    /**
     * Stores the pick for Contract.parseResult and closes at once; the toggle of selectedFields
     * happens first, so overrides that call this see the updated list.
     */
    open fun didSelectItem(folderSet: FolderSet) {
        if (selectedFields.remove(folderSet).not()) {
            selectedFields.add(folderSet)
        }
        FolderActivity.pickedFolderSet = folderSet
        finish()
    }

    /**
     * The name is not used here; every static favorite gives an empty FolderSet as the result.
     */
    open fun didSelectStaticFavorite(name: String?) {
        FolderActivity.pickedFolderSet = FolderSet(emptyList())
        finish()
    }

    /**
     * Equal only to itself, so two rows for the same FolderSet are still distinct adapter items.
     */
    inner class PickItemFlexibleItem(val pickItem: FolderSet) : AbstractFlexibleItem<PickItemViewHolder>() {

        override fun equals(other: Any?): Boolean {
            return this === other
        }

        /**
         * Shares its layout with StaticFavoriteItem, so a separate view type (7 here, 4 there)
         * keeps holders of the two classes from being swapped between them.
         */
        override fun getItemViewType(): Int {
            return 7
        }

        override fun getLayoutRes(): Int {
            return R.layout.select_edit_field_cell
        }

        /**
         * Each bind re-attaches this item to the holder, so a recycled holder always acts on the
         * row it now shows.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: PickItemViewHolder, position: Int, payloads: List<Any?>) {
            holder.setPickItemFlexibleItem(this)

            val isSelected = selectedFields.contains(pickItem)

            if (isMultiSelect) {
                if (isSelected) {
                    holder.selectionIcon.setImageResource(R.drawable.ic_check_circle_24px)
                } else {
                    holder.selectionIcon.setImageResource(R.drawable.ic_radio_button_unchecked_24px)
                }
                holder.selectionIcon.visibility = View.VISIBLE
            } else {
                holder.selectionIcon.visibility = View.GONE
            }

            val overrideImageResource = overrideLeftIconImageResource
            if (overrideImageResource != null) {
                holder.cellIcon.setImageResource(overrideImageResource)
                holder.cellIcon.visibility = View.VISIBLE
            } else {
                holder.cellIcon.visibility = View.GONE
            }
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): PickItemViewHolder {
            return PickItemViewHolder(view, adapter)
        }
    }

    open inner class PickItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {

        val selectionIcon = view.findViewById<ImageView>(android.R.id.icon)!!
        val cellIcon = view.findViewById<ImageView>(android.R.id.icon1)!!
        val titleEditText = view.findViewById<TextView>(android.R.id.text1)!!
        val favIcon = view.findViewById<ImageButton>(android.R.id.button1)!!

        private var pickItemFlexibleItem: PickItemFlexibleItem? = null

        fun getPickItemFlexibleItem(): PickItemFlexibleItem? {
            return pickItemFlexibleItem
        }

        override fun onClick(p0: View?) { // click anywhere in the item view picks this item
            super.onClick(p0)

            // Uses the item set at the last bind, and does nothing if the holder was never bound.
            pickItemFlexibleItem?.pickItem?.let { didSelectItem(it) }
        }

        /**
         * The star button toggles the favorite, updates the icon, then rebuilds the list so the
         * row moves between Favorites and Other Fields.
         */
        fun setPickItemFlexibleItem(pickItemFlexibleItem: PickItemFlexibleItem?) {
            this.pickItemFlexibleItem = pickItemFlexibleItem

            pickItemFlexibleItem?.let { pickItem ->
                titleEditText.text = pickItemFlexibleItem.pickItem.title

                favIcon.setOnClickListener {
                    toggleFavorite(pickItem.pickItem)
                    updateFavoriteIcon()
                    filterFieldsAndReloadList()
                }
            }

            updateFavoriteIcon()
        }

        /**
         * Starred rows show the clear icon, which unstars on tap; unstarred rows show the empty
         * heart.
         */
        fun updateFavoriteIcon() {
            val isFav = favoritesSet.contains(pickItemFlexibleItem?.pickItem)
            if (isFav) {
                favIcon.setImageResource(R.drawable.ic_clear)
            } else {
                favIcon.setImageResource(R.drawable.ic_favorite_border_24px)
            }
        }
    }

    /**
     * Its layout must have a TextView as its root view, because HeaderViewHolder casts the view
     * itself.
     */
    inner class HeaderItem(val title: String) : AbstractFlexibleItem<HeaderViewHolder>() {
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getLayoutRes(): Int {
            return R.layout.view_edit_multiple_field_picker_header
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: HeaderViewHolder?, position: Int, payloads: List<Any?>) {
            holder?.textView?.text = title
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): HeaderViewHolder {
            return HeaderViewHolder(view, adapter)
        }
    }

    open inner class HeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {
        /**
         * The cast throws if the layout root is not a TextView.
         */
        val textView = (view as TextView)
    }

    /**
     * The delete listener captures this item so deleteMultiLevelFolderSet can look up its current
     * adapter position.
     */
    inner class MultilevelItem(val folderSet: FolderSet) : AbstractFlexibleItem<MultiLevelViewHolder>() {
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getLayoutRes(): Int {
            return R.layout.folder_picker_multi_level_cell
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: MultiLevelViewHolder, position: Int, payloads: List<Any?>) {
            holder.folderSet = folderSet
            holder.titleEditText.text = folderSet.title
            holder.deleteButton.setOnClickListener {
                deleteMultiLevelFolderSet(this, folderSet)
            }
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): MultiLevelViewHolder {
            return MultiLevelViewHolder(view, adapter)
        }
    }

    open inner class MultiLevelViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {
        /**
         * Set at bind time; until then a click selects nothing.
         */
        var folderSet: FolderSet? = null

        val selectionIcon = view.findViewById<ImageView>(android.R.id.icon)!!
        val titleEditText = view.findViewById<TextView>(android.R.id.text1)!!
        val deleteButton = view.findViewById<ImageButton>(R.id.deleteButton)!!

        override fun onClick(p0: View?) { // click anywhere in the item view picks this item
            super.onClick(p0)

            folderSet?.let { didSelectItem(it) }
        }
    }

    inner class StaticFavoriteItem(val name: String) : AbstractFlexibleItem<StaticFavoriteViewHolder>() {
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        /**
         * Distinct from PickItemFlexibleItem's 7 because both use select_edit_field_cell.
         */
        override fun getItemViewType(): Int {
            return 4
        }

        override fun getLayoutRes(): Int {
            return R.layout.select_edit_field_cell
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: StaticFavoriteViewHolder, position: Int, payloads: List<Any?>) {
            holder.setTitle(name)

            val isSelected = selectedStaticFavorites.contains(name)

            // The activated state marks the row as selected, whatever the isMultiSelect setting.
            holder.itemView.setActivated(isSelected)

            if (isMultiSelect) {
                if (isSelected) {
                    holder.selectionIcon.setImageResource(R.drawable.ic_check_circle_24px)
                } else {
                    holder.selectionIcon.setImageResource(R.drawable.ic_radio_button_unchecked_24px)
                }
                holder.selectionIcon.visibility = View.VISIBLE
            } else {
                holder.selectionIcon.visibility = View.GONE
            }

            val overrideImageResource = overrideLeftIconImageResource
            if (overrideImageResource != null) {
                holder.cellIcon.setImageResource(overrideImageResource)
                holder.cellIcon.visibility = View.VISIBLE
            } else {
                holder.cellIcon.visibility = View.GONE
            }
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): StaticFavoriteViewHolder {
            return StaticFavoriteViewHolder(view, adapter)
        }
    }

    open inner class StaticFavoriteViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {

        val selectionIcon = view.findViewById<ImageView>(android.R.id.icon)!!
        val cellIcon = view.findViewById<ImageView>(android.R.id.icon1)!!
        val titleEditText = view.findViewById<TextView>(android.R.id.text1)!!
        val favIcon = view.findViewById<ImageButton>(android.R.id.button1)!!

        /**
         * Null until setTitle runs, and then didSelectStaticFavorite receives null.
         */
        private var title: String? = null

        fun getTitle(): String? {
            return title
        }

        override fun onClick(p0: View?) { // click anywhere in the item view picks this item
            super.onClick(p0)

            didSelectStaticFavorite(title)
        }

        fun setTitle(title: String) {
            this.title = title

            titleEditText.text = title
            // Static entries cannot be starred, so their star button is hidden.
            favIcon.visibility = View.GONE
        }
    }

    inner class AddNewFavoriteItem : AbstractFlexibleItem<AddNewFavoriteViewHolder>() {
        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getLayoutRes(): Int {
            return R.layout.folder_add_new_favorite_button
        }

        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: AddNewFavoriteViewHolder, position: Int, payloads: MutableList<Any?>) {
            // Each bind sets a fresh listener that opens AddNewFavoriteFoldersActivity.
            holder.addNewFavoriteButton.setOnClickListener {
                addNewFavoriteButtonPushed()
            }
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): AddNewFavoriteViewHolder {
            return AddNewFavoriteViewHolder(view, adapter)
        }
    }

    open inner class AddNewFavoriteViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {
        val addNewFavoriteButton = view.findViewById<Button>(R.id.addNewFavoriteButton)!!
    }

    companion object {

        /**
         * Title of the single default static favorite; picking it returns an empty FolderSet.
         */
        const val NO_FOLDERS_TITLE = "No Folders"

        /**
         * Holds the pick of the current launch; null until didSelectItem or didSelectStaticFavorite
         * sets it, so closing without a pick is told apart from picking.
         */
        private var pickedFolderSet: FolderSet? = null
    }

    /**
     * The home arrow goes through the back dispatcher, so it closes like back, with no pick and a
     * null parse result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The input carries no data; the output wraps the picked set.
     */
    class FolderActivityInput
    class FolderActivityOutput(val folderSet: FolderSet)

    /**
     * createIntent always starts FolderActivity itself. parseResult ignores resultCode and intent
     * and returns an output only if a pick was stored since the last launch.
     */
    class Contract : ActivityResultContract<FolderActivityInput, FolderActivityOutput?>() {
        override fun createIntent(context: Context, input: FolderActivityInput): Intent {
            // Cleared on each launch, so closing without a pick gives null.
            pickedFolderSet = null
            return Intent(context, FolderActivity::class.java)
        }

        override fun parseResult(resultCode: Int, intent: Intent?): FolderActivityOutput? {
            return pickedFolderSet?.let { FolderActivityOutput(it) }
        }
    }

}
