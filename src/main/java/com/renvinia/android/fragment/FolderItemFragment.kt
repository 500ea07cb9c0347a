/*
 * Shows a folder's items as a list in a RecyclerView driven by a FlexibleAdapter: a search field
 * row, a totals row, a "show all" row, an optional "none" row, then one row per folder item,
 * grouped under section headers when the list is long enough. Callers push data in through
 * setFolderItems and the sort and filter setters, and each of these rebuilds the whole row list in
 * updateWithFilter, which does nothing until both folder and folderDataSet are set. Row taps go to
 * folderItemFragmentListener, and top bar events are passed on to folderTopBarListener. Highlight
 * and scroll requests that arrive before the view has a size are kept in fields and replayed by a
 * layout-change listener. Top bar state is cached in fields and pushed to FolderTopBar by
 * refreshTopBar, so setters may run before the view exists.
 */
package com.renvinia.android.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.activity.FolderItemController
import com.renvinia.android.folder.Folder
import com.renvinia.android.folder.FolderItem
import com.renvinia.android.folder.FolderItemSortOption
import com.renvinia.android.folder.FolderItemSorter
import com.renvinia.android.main.FolderTopBar
import com.renvinia.android.main.FolderTopBarListener
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.dismissKeyboardAndReleaseFocus
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.android.util.onRightDrawableClicked
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import com.renvinia.android.view.ResizableController
import com.renvinia.android.view.Size
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.SelectableAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder
import java.util.Locale
import java.util.Objects

/**
 * Open so subclasses can change the row types through getFolderItemListItemFor,
 * getAllCollectiblesItem and getNoneListItem, which updateWithFilter calls for every rebuild.
 */
open class FolderItemFragment : RoboORMSherlockFragment(), FolderTopBarListener, ResizableController, FolderItemController {
    /**
     * Receives the taps from the rows: a folder item row, the show-all row, and the manage button
     * in the totals row, which passes the current folder and so may pass null.
     */
    interface FolderItemFragmentListener {
        fun onFolderItemPicked(fragment: FolderItemFragment, folderItem: FolderItem)
        fun onShowAllItemPicked(fragment: FolderItemFragment)
        fun onManagePickListButtonPushed(fragment: FolderItemFragment, folder: Folder?)
    }

    // region - TotalsHeaderItem

    inner class TotalsHeaderItem(var totalsString: String) : AbstractHeaderItem<TotalsHeaderViewHolder>() {
        /**
         * updateWithFilter creates this row with an empty string and sets totalsString only after
         * counting the item rows; binding happens later, so the final text is shown.
         */
        override fun getLayoutRes(): Int {
            return R.layout.folderitem_list_header_totalscell
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): TotalsHeaderViewHolder {
            return TotalsHeaderViewHolder(view, adapter)
        }

        /**
         * Each bind stores the bound button in totalsManagePickListsButton and reapplies its
         * visibility, so setEditLookUpItemButtonVisible always toggles the button that is on
         * screen, including a recycled view.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: TotalsHeaderViewHolder, position: Int, payloads: List<Any?>) {
            holder.textView.text = totalsString
            holder.managePickListButton.setOnClickListener { _ -> folderItemFragmentListener?.onManagePickListButtonPushed(this@FolderItemFragment, folder) }
            totalsManagePickListsButton = holder.managePickListButton
            refreshTotalsManagePickListsButtonVisible()
        }

        /**
         * True only for the same instance, so items from two rebuilds of the list never compare
         * equal; the other row types below follow the same rule.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            return false
        }
    }

    /**
     * Passes true as FlexibleViewHolder's third argument, the sticky-header flag; the item row
     * holders pass false.
     */
    inner class TotalsHeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {
        val textView: TextView = view.findViewById<View>(R.id.totalsTextView) as TextView
        val managePickListButton: ImageButton = view.findViewById<View>(R.id.managePickListsImageButton) as ImageButton
    }

    // endregion

    // region - SearchItem

    inner class SearchItem : AbstractHeaderItem<SearchViewHolder>() {
        override fun getLayoutRes(): Int {
            return R.layout.folderitem_list_header_search
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): SearchViewHolder {
            return SearchViewHolder(view, adapter)
        }

        /**
         * Left empty because all setup happens once in SearchViewHolder's init, and the filter
         * text lives in the EditText itself.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: SearchViewHolder?, position: Int, payloads: List<Any?>?) {}

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            return false
        }
    }

    inner class SearchViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {
        val searchEditText: EditText = view.findViewById<View>(R.id.searchEditText) as EditText

        /**
         * Registers this EditText as the fragment's search field, so updateWithFilter,
         * clearSearch, the scroll listener and the hint update reach the field most recently
         * created.
         */
        init {
            folderItemSearchEditText = searchEditText
            updateFolderSearchTitle()
            searchEditText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH

            searchEditText.addTextChangedListener(object : TextWatcher {
                // Text as it was before the change; onTextChanged compares against it so that an
                // edit that leaves the text the same does not refilter the list.
                private var current = ""

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    current = s.toString()
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (current != s.toString()) {
                        current = s.toString()
                        // The folderFilterString setter also calls updateWithFilter, so the list
                        // is rebuilt from the new text.
                        folderFilterString = current
                        updateWithFilter()
                    }

                    // Runs after every change so the clear icon appears as soon as the text is
                    // non-empty and disappears when it becomes empty.
                    updateSearchBarDrawables()
                }

                override fun afterTextChanged(s: Editable) {}
            })

            // Hides the keyboard on the IME search action or on an Enter key press; returning
            // false leaves the event unconsumed.
            searchEditText.setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    searchEditText.dismissKeyboardAndReleaseFocus()
                }
                false
            }

            // The right drawable is the clear icon; clearing the text goes through the text
            // watcher, which resets the filter to "" and rebuilds the list.
            searchEditText.onRightDrawableClicked {
                searchEditText.setText("")
            }

            updateSearchBarDrawables()
        }

        /**
         * Returns early once the fragment has no context. The left drawable is always the search
         * icon and the right one is the clear icon only for non-empty text, for example "ab" shows
         * it and "" shows none.
         */
        fun updateSearchBarDrawables() {
            val context = this@FolderItemFragment.context
            context ?: return

            var searchDrawable: Drawable? = null
            val searchResponse = context.getDrawable(R.drawable.ic_folder_search)
            val searchString = searchEditText.text?.toString() ?: ""
            if (searchString.length > 0) {
                searchDrawable = context.getDrawable(R.drawable.ic_folder_search_clear)
            }

            searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchResponse, null, searchDrawable, null)
        }
    }

    // endregion

    // region - SectionHeaderItem

    inner class SectionHeaderItem(val sectionTitle: String) : AbstractHeaderItem<SectionHeaderViewHolder>() {
        override fun getLayoutRes(): Int {
            return R.layout.listheaderview_dinges
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): SectionHeaderViewHolder {
            return SectionHeaderViewHolder(view, adapter)
        }

        /**
         * updateWithFilter makes one header per non-empty section, and every row in that section
         * points to the same header instance.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: SectionHeaderViewHolder, position: Int, payloads: List<Any?>) {
            holder.headerTextView.text = sectionTitle
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            return false
        }
    }

    inner class SectionHeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, true) {
        val headerTextView: TextView = view.findViewById<View>(R.id.headerTextView) as TextView
    }

    // endregion

    // region - FolderItemListItemBase

    abstract inner class FolderItemListItemBase<T : RecyclerView.ViewHolder>(val folderItem: FolderItem, headerItem: SectionHeaderItem?) : AbstractSectionableItem<T, SectionHeaderItem>(headerItem)

    // endregion

    // region - AllCollectiblesListItem

    open inner class AllCollectiblesListItem(headerItem: SectionHeaderItem?) : AbstractSectionableItem<AllCollectiblesViewHolder, SectionHeaderItem>(headerItem) {

        override fun getLayoutRes(): Int {
            return R.layout.folderitemgroupview
        }

        /**
         * Separate view type from the folder item rows (ITEM_TYPE_TOP_LEVEL), although both use
         * the same layout.
         */
        override fun getItemViewType(): Int {
            return ITEM_TYPE_SHOW_ALL
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): AllCollectiblesViewHolder {
            return AllCollectiblesViewHolder(view, adapter)
        }

        /**
         * The count is the size of folderDataSet.collectibleIds, or 0 while no data set has been
         * given.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>?, holder: AllCollectiblesViewHolder?, position: Int, payloads: List<Any?>?) {
            holder?.textView?.text = _showAllTitle
            holder?.icon?.setImageResource(R.drawable.ic_folder_open)

            // set group count
            val collectibleCount = folderDataSet?.collectibleIds?.size() ?: 0
            holder?.collectibleCountTextView?.text = collectibleCount.toString()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            return false
        }
    }

    /**
     * Not a sticky header (third argument false); its views are looked up once here and filled in
     * by AllCollectiblesListItem.bindViewHolder.
     */
    open inner class AllCollectiblesViewHolder constructor(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter, false) {
        var icon: ImageView? = null
        var textView: TextView? = null
        var collectibleCountTextView: TextView? = null

        init {
            icon = view.findViewById<ImageView>(R.id.folderitemview_icon)
            textView = view.findViewById<TextView>(android.R.id.text1)
            collectibleCountTextView = view.findViewById<TextView>(android.R.id.text2)
        }

        /**
         * Lets FlexibleViewHolder handle the click first, then reports the show-all pick to the
         * fragment's listener.
         */
        override fun onClick(view: View?) {
            super.onClick(view)
            folderItemFragmentListener?.onShowAllItemPicked(this@FolderItemFragment)
        }
    }

    // endregion

    // region - NoneListItem

    open inner class NoneListItem(folderItem: FolderItem, headerItem: SectionHeaderItem?) : FolderItemListItemBase<FolderItemViewHolder>(folderItem, headerItem) {
        /**
         * Unlike the show-all and folder item rows, this row does not override getItemViewType,
         * and its bind sets only the holder's folderItem, leaving holder.item null.
         */
        override fun getLayoutRes(): Int {
            return R.layout.folderitemgroupview
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FolderItemViewHolder {
            return FolderItemViewHolder(view, adapter)
        }

        /**
         * The count comes from folderItem.numberOfCollectibles() and the text always uses
         * displayName, never the sort title.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: FolderItemViewHolder, position: Int, payloads: List<Any?>) {
            holder.folderItem = folderItem

            val count = folderItem.numberOfCollectibles()
            holder.collectibleCountTextView.text = count.toString()
            holder.folderTextView.text = folderItem.displayName

            val resourceId = R.drawable.ic_folder_open
            holder.icon.setImageResource(resourceId)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            return false
        }
    }

    // endregion

    // region - FolderItemListItem

    inner class FolderItemListItem(folderItem: FolderItem, headerItem: SectionHeaderItem?) : FolderItemListItemBase<FolderItemViewHolder>(folderItem, headerItem) {
        override fun getLayoutRes(): Int {
            return R.layout.folderitemgroupview
        }

        override fun getItemViewType(): Int {
            return ITEM_TYPE_TOP_LEVEL
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FolderItemViewHolder {
            return FolderItemViewHolder(view, adapter)
        }

        /**
         * Stores the folder item and this row on the holder, so a click can be reported with the
         * item that was bound last.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: FolderItemViewHolder, position: Int, payloads: List<Any?>) {
            holder.folderItem = folderItem
            holder.item = this

            // The sort title is shown only when three things hold: _showSortNames is on, the
            // item's sortTitle is non-empty, and the folder says its items have sort names. For
            // example, with the flag on but sortTitle empty, displayName is shown.
            val hasSortNames = folder?.folderItemsHaveSortNames() ?: false
            if (_showSortNames && !TextUtils.isEmpty(folderItem.sortTitle) && hasSortNames) {
                holder.folderTextView.text = folderItem.sortTitle
            } else {
                holder.folderTextView.text = folderItem.displayName
            }

            val resourceId = R.drawable.ic_folder_open
            holder.icon.setImageResource(resourceId)

            val count = folderItem.numberOfCollectibles()
            holder.collectibleCountTextView.text = count.toString()

            holder.icon.visibility = View.VISIBLE
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }

            return false
        }
    }

    // endregion

    open inner class FolderItemViewHolder constructor(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, false) {
        var icon: ImageView
        var folderTextView: TextView
        var collectibleCountTextView: TextView
        var folderItem: FolderItem? = null
        var item: FolderItemListItem? = null

        init {
            icon = view.findViewById<View>(R.id.folderitemview_icon) as ImageView
            folderTextView = view.findViewById<View>(android.R.id.text1) as TextView
            collectibleCountTextView = view.findViewById<View>(android.R.id.text2) as TextView
        }

        /**
         * folderItem stays null until the first bind, so a click on an unbound holder reports
         * nothing.
         */
        override fun onClick(view: View?) {
            super.onClick(view)

            val folderItem = folderItem
            if (folderItem != null) {
                folderItemFragmentListener?.onFolderItemPicked(this@FolderItemFragment, folderItem)
            }
        }
    }

    /**
     * Created once with an empty list; updateWithFilter replaces its content through updateDataSet
     * on each rebuild.
     */
    private var flexibleAdapter = FlexibleAdapter<AbstractFlexibleItem<*>>(ArrayList())

    lateinit var prefs: Prefs


    var folderItemFragmentListener: FolderItemFragmentListener? = null

    private var totalsManagePickListsButton: ImageButton? = null
    /**
     * The setter also refreshes the search hint, which uses the folder's singular item name.
     */
    var folder: Folder? = null
        set(folder) {
            field = folder
            updateFolderSearchTitle()
        }
    private var folderDataSet: Folder.FolderDataSet? = null

    private var folderItemSortOption = FolderItemSortOption.DEFAULT
    private var totalsManagePickListsButtonVisible = false

    private var folderItemSearchEditText: EditText? = null

    /**
     * Public, so outside callers can set the filter too; the setter rebuilds the list right away.
     */
    var folderFilterString = ""
        set(filterString) {
            field = filterString
            updateWithFilter()
        }

    private var recyclerView: RecyclerView? = null
    private lateinit var layoutManager: LinearLayoutManager

    // region - top bar
    private var mBreadCrumbData: BreadCrumbData = BreadCrumbData.empty

    /**
     * Both text setters push the new value to the top bar right away.
     */
    var folderText: String = ""
        set(folderText) {
            field = folderText
            refreshTopBar()
        }

    var folderCountText: String = ""
        set(newValue) {
            field = newValue
            refreshTopBar()
        }

    /**
     * The top bar visibility flags are cached so that refreshTopBar can apply them again once the
     * FolderTopBar is found in onViewCreated.
     */
    private var topBarFolderButtonVisible: Boolean = false

    private var topBarFolderSortingButtonVisible: Boolean = false

    private var topBarBackButtonVisible: Boolean = false

    private var topBarBottomText: String = ""

    private var topBarChangeViewSegmentedControlVisisble = false

    private var folderTopBar: FolderTopBar? = null

    // endregion

    private var _showAllTitle: String? = null

    private var mNumberOfLoadedCollectibles = 0

    var _showSortNames: Boolean = false

    /**
     * Read only in onViewCreated to choose the adapter mode, so setShowHighlight has an effect
     * only if it is called before the view is created.
     */
    private var mShowSelection = false

    /**
     * Set when a show-all highlight is asked for before the view has a size; the layout listener
     * replays it.
     */
    private var mSelectShowAll = false

    /**
     *  QuickAccess
     */
    private var folderItemToScrollTo: FolderItem? = null
    /**
     * Shared by both pending requests, the folder item one and the show-all one, so they hold the
     * flags of whichever request was stored last.
     */
    private var selectScrollTo = false
    private var highlight = false

    /**
     * The rows last handed to the adapter; the highlight methods and selectFirst search this list
     * to find adapter positions.
     */
    private var items: MutableList<AbstractFlexibleItem<*>> = ArrayList()

    /**
     * Dismisses the keyboard when the user drags the list vertically while the search field has
     * focus.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING && Math.abs(dy) > 0) {
                if (folderItemSearchEditText != null && folderItemSearchEditText!!.hasFocus()) {
                    folderItemSearchEditText?.dismissKeyboardAndReleaseFocus()
                }
            }
        }
    }

    override val fragment: Fragment
        get() = this

    /**
     * The smallest size, 200 by 200, that the resizable container may give this fragment.
     */
    override fun getMinimumSizeDp(): Size {
        return Size(200, 200)
    }

    /**
     * requireView throws if it is called while the fragment has no view.
     */
    override fun getResizableView(): View {
        return requireView()
    }

    override var bottomSystemBarMarginEnabled = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.folderitemfragment_content, container, false)
    }

    /**
     * prefs is filled before super.onCreate runs, so it is already set during the rest of
     * creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val application = CLZApplication.getInstance()
        prefs = application.prefs

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)
        layoutManager = LinearLayoutManager(view.context)
        recyclerView?.layoutManager = layoutManager
        val dividerItemDecoration = DividerItemDecoration(context, LinearLayout.VERTICAL, 2)
        recyclerView?.addItemDecoration(dividerItemDecoration)

        // Accepts every click; the actual handling is in the view holders' onClick overrides.
        flexibleAdapter.mItemClickListener = FlexibleAdapter.OnItemClickListener { _, _ -> true }

        // !! throws if the layout has no recyclerview.
        RFastScroller(recyclerView!!, view.context.getColor(R.color.textColorSecondary), view.context.getColor(R.color.colorPrimary))

        // region top bar part

        val topBarFragment = view.findViewById<FolderTopBar>(R.id.topBarFragment)
        folderTopBar = topBarFragment
        topBarFragment?.setFolderTopBarListener(this)

        // endregion


        if (mShowSelection) {
            // With highlighting on, the adapter allows a single selection, which is what the
            // addSelection calls in the highlight methods rely on.
            flexibleAdapter.mode = SelectableAdapter.Mode.SINGLE
        } else {
            flexibleAdapter.mode = SelectableAdapter.Mode.IDLE
        }

        // Pushes every setting that callers made before the view existed to the top bar that was
        // just found.
        refreshTopBar()

        // When the view's bounds change and it has a non-zero size, pending highlight requests are
        // replayed. The calls are posted so they run after this layout pass.
        view.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                if (v.width > 0 && v.height > 0) {
                    // A pending folder item request wins: it clears mSelectShowAll, so the
                    // show-all request below is skipped. Only when no item is pending does a
                    // show-all request run, and it clears folderItemToScrollTo.
                    val selection = folderItemToScrollTo
                    if (selection != null) {
                        v.post(Runnable {
                            highlightFolderItem(selection, selectScrollTo, highlight)
                        })
                        mSelectShowAll = false
                    }
                    if (mSelectShowAll) {
                        v.post(Runnable {
                            highlightShowAllItem(selectScrollTo, highlight)
                        })
                        folderItemToScrollTo = null
                    }
                }
            }
        }

        // The search row may already exist at this point, so the hint is set again now that the
        // view is ready.
        updateFolderSearchTitle()

        recyclerView?.adapter = flexibleAdapter

        recyclerView?.clipToPadding = false
        // Keeps the layout's initial bottom padding and adds the bottom system bar inset only when
        // bottomSystemBarMarginEnabled is set; because clipToPadding is off, rows still scroll
        // through that padding area.
        recyclerView?.doOnApplyWindowInsetsPadding { v, windowInsets, initialPadding ->
            val bottomPadding = initialPadding.bottom + if (bottomSystemBarMarginEnabled) windowInsets.getInsets(519).bottom else 0
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding)
        }
    }

    override fun setBreadCrumbData(breadCrumbData: BreadCrumbData) {
        mBreadCrumbData = breadCrumbData
        refreshTopBar()
    }

    override fun onResume() {
        super.onResume()

        refreshTopBar()
    }

    /**
     * Does nothing while there is no top bar; otherwise it reapplies all cached state, so the
     * order of the setters never matters.
     */
    private fun refreshTopBar() {
        this.folderTopBar?.setBreadCrumbData(mBreadCrumbData)
        this.folderTopBar?.setFolderText(folderText)
        this.folderTopBar?.setFolderCountText(folderCountText)
        this.folderTopBar?.setFolderItemSortOption(folderItemSortOption)
        this.folderTopBar?.setFolderButtonVisible(topBarFolderButtonVisible)
        this.folderTopBar?.setFolderItemSortSegmentedControlVisible(topBarFolderSortingButtonVisible)
        this.folderTopBar?.setBackButtonVisible(topBarBackButtonVisible)
        this.folderTopBar?.setBottomText(topBarBottomText)
    }

    /**
     * Called for a sort change coming from outside: it updates the top bar and rebuilds the list
     * in the new order. setTopBarFolderItemSortOption below updates only the bar.
     */
    override fun setFolderItemSortOption(folderItemSortOption: FolderItemSortOption) {
        this.folderItemSortOption = folderItemSortOption

        refreshTopBar()
        updateWithFilter()
    }

    override fun setFolderButtonText(buttonText: String) {
        folderText = buttonText
        refreshTopBar()
    }

    /**
     * The selection is cleared only when the folder differs by equals from the current one. The
     * count text is the number of folder items, for example 30 items give "30", and it is empty
     * when either value is null. The list is then rebuilt.
     */
    override fun setFolderItems(folder: Folder?, folderDataSet: Folder.FolderDataSet?) {
        val isNextFolder = !Objects.equals(this.folder, folder)
        if (isNextFolder) {
            flexibleAdapter.clearSelection()
        }

        this.folder = folder
        this.folderDataSet = folderDataSet

        if (folder != null && folderDataSet != null) {
            folderCountText = folderDataSet.folderItems.size.toString()
        } else if (folder != null) {
            folderCountText = ""
        } else {
            folderCountText = ""
        }

        refreshTopBar()
        updateWithFilter()
    }

    fun setTopBarFolderItemSortOption(folderItemSortOption: FolderItemSortOption) {
        this.folderItemSortOption = folderItemSortOption
        refreshTopBar()
    }

    /**
     * These setters store a value only; it takes effect on the next bind or rebuild, not right
     * away.
     */
    override fun setShowAllTitle(title: String) {
        _showAllTitle = title
    }

    override fun setShowHighlight(showHighlight: Boolean) {
        mShowSelection = showHighlight
    }

    override fun setShowSortNames(showSortNames: Boolean) {
        _showSortNames = showSortNames
    }

    /**
     * Also applies the value at once to the totals button, if a totals row has been bound.
     */
    override fun setEditLookUpItemButtonVisible(visible: Boolean) {
        totalsManagePickListsButtonVisible = visible
        refreshTotalsManagePickListsButtonVisible()
    }

    /**
     * Top bar events are passed unchanged to folderTopBarListener; with no listener set they are
     * dropped.
     */
    override fun onFolderTopBarBackButtonPushed() {
        folderTopBarListener?.onFolderTopBarBackButtonPushed()
    }

    override fun onFolderTopBarFolderButtonPushed() {
        folderTopBarListener?.onFolderTopBarFolderButtonPushed()
    }

    override fun onFolderTopBarFolderFilterButtonPushed(button: ImageButton) {
        folderTopBarListener?.onFolderTopBarFolderFilterButtonPushed(button)
    }

    override fun onFolderTopBarFolderSortDidChange(folderItemSortOption: FolderItemSortOption) {
        folderTopBarListener?.onFolderTopBarFolderSortDidChange(folderItemSortOption)
    }

    override fun onFolderTopBarFolderViewModeChanged(viewMode: CollectibleListFragment.ViewMode) {
        folderTopBarListener?.onFolderTopBarFolderViewModeChanged(viewMode)
    }

    var folderTopBarListener: FolderTopBarListener? = null

    override fun setTopBarBottomText(text: String) {
        this.topBarBottomText = text
        refreshTopBar()
    }

    /**
     * Each top bar setter stores its flag and reapplies the whole top bar state.
     */
    fun setTopBarFolderButtonVisible(visibl: Boolean) {
        this.topBarFolderButtonVisible = visibl
        refreshTopBar()
    }

    fun setTopBarFolderSortSegmentedControlVisible(visibl: Boolean) {
        this.topBarFolderSortingButtonVisible = visibl
        refreshTopBar()
    }

    fun setTopBarBackButtonVisible(visibl: Boolean) {
        this.topBarBackButtonVisible = visibl
        refreshTopBar()
    }

    fun setTopBarChangeViewSegmentedControlVisible(visibl: Boolean) {
        this.topBarChangeViewSegmentedControlVisisble = visibl
        refreshTopBar()
    }

    /**
     * Rebuilds all rows from scratch. It returns early until both folder and folderDataSet are
     * set. The row order is always search, totals, show-all, the none row if the data set has one,
     * then the folder items. Sections are used only when the data set has sections, has at least
     * MINIMUM_FOLDERITEMS_FOR_SECTION_HEADERS items, and the sort is not QUANTITY; for example, 24
     * items give a flat list.
     */
    internal fun updateWithFilter() {
        this.folderDataSet ?: return
        this.folder ?: return

        val ffds = this.folderDataSet!!
        val folder = this.folder!!

        // Focus is read before the rebuild because updateDataSet can rebind the search row; if the
        // field had focus, it is requested again after the update.
        val isEditing = folderItemSearchEditText?.hasFocus() ?: false

        items = ArrayList()

        items.add(SearchItem())

        // Added empty here; its text is set once all item rows have been counted.
        val totalsItem = TotalsHeaderItem("")
        items.add(totalsItem)

        var folderItemCount = 0

        val groupedFolderItems = ffds.folderItemSectionSet.sectionedFolderItems

        // Filtering matches sort names only when the folder has them and the fragment shows them.
        val hasSortName = folder.folderItemsHaveSortNames() && _showSortNames

        if (groupedFolderItems != null && ffds.folderItems.size >= MINIMUM_FOLDERITEMS_FOR_SECTION_HEADERS && folderItemSortOption != FolderItemSortOption.QUANTITY) {
            items.add(getAllCollectiblesItem(null))

            if (ffds.hasNoneFolder()) {
                val noneFolder = ffds.noneFolderItem
                if (noneFolder != null) {
                    items.add(getNoneListItem(noneFolder, null))
                }
            }

            for (section in groupedFolderItems) {
                // Each section is filtered on its own. A section left with no matches gets no
                // header row at all.
                val folderItems = FolderItem.filteredFolderItems(section.folderItems, folderFilterString, hasSortName)

                if (folderItems.isNotEmpty()) {
                    val headerItem = SectionHeaderItem(section.sectionTitle)
                    for (item in folderItems) {
                        items.add(getFolderItemListItemFor(item, headerItem))
                        ++folderItemCount
                    }
                }
            }
        } else {
            items.add(getAllCollectiblesItem(null))

            if (ffds.hasNoneFolder()) {
                val noneFolder = ffds.noneFolderItem
                if (noneFolder != null) {
                    items.add(getNoneListItem(noneFolder, null))
                }
            }

            val allFolderItems = FolderItem.filteredFolderItems(ffds.folderItemSectionSet.sortedFolderItems, folderFilterString, hasSortName)

            // The quantity sort is applied only in the flat branch, because the branch above is
            // never taken under QUANTITY.
            val folderItems = if (folderItemSortOption == FolderItemSortOption.QUANTITY) FolderItemSorter.sortByQuantity(allFolderItems, false) else allFolderItems

            for (item in folderItems) {
                items.add(getFolderItemListItemFor(item, null))
                ++folderItemCount
            }
        }

        // The singular name is used only for exactly one row, and plural otherwise, including
        // zero, for example "0 <plural name>". Only folder item rows are counted; the show-all and
        // none rows are not.
        var folderItemName = if (folderItemCount == 1) folder.getFolderItemName() else folder.getFolderItemNamePlural()
        folderItemName = folderItemName.lowercase(Locale.ROOT)

        totalsItem.totalsString = "$folderItemCount $folderItemName"

        // The scroll listener is removed while the data changes, so scrolling caused by the update
        // cannot dismiss the keyboard. When the user was typing, it is added back only after focus
        // has been restored.
        recyclerView?.removeOnScrollListener(scrollListener)

        flexibleAdapter.updateDataSet(items, false)

        if (isEditing) {
            folderItemSearchEditText?.post(Runnable {
                folderItemSearchEditText?.requestFocus()
                recyclerView?.addOnScrollListener(scrollListener)
            })
        } else {
            recyclerView?.addOnScrollListener(scrollListener)
        }
    }

    /**
     * Does nothing until a totals row has been bound and has stored its button.
     */
    private fun refreshTotalsManagePickListsButtonVisible() {
        val visible = totalsManagePickListsButtonVisible
        val button = totalsManagePickListsButton ?: return

        if (visible) {
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * The hint needs both the folder and the search field, so it is updated from the folder
     * setter, from SearchViewHolder's init and from onViewCreated. A singular item name such as
     * "Book" becomes "Search book...".
     */
    private fun updateFolderSearchTitle() {
        val folder = this.folder ?: return
        val searchEditText = this.folderItemSearchEditText ?: return

        val name: String = folder.getFolderItemName().lowercase(Locale.ROOT)
        searchEditText.hint = "Search " + name + "..."
    }

    /**
     * Goes through the text watcher, so the filter resets and the list is rebuilt.
     */
    override fun clearSearch() {
        folderItemSearchEditText?.setText("")
    }

    /**
     * When there is no view, or its width and height are both 0, the request is stored for the
     * layout listener to replay. Otherwise the selection is cleared and the matching row is
     * highlighted and/or scrolled to. An item not in the current, filtered rows leaves nothing
     * selected. The pending fields are reset at the end in both cases.
     */
    override fun highlightFolderItem(folderItemToScrollTo: FolderItem, selectScrollTo: Boolean, highlight: Boolean) {
        val view = view
        if (view == null || (view.width == 0 && view.height == 0)) {
            this.folderItemToScrollTo = folderItemToScrollTo
            this.selectScrollTo = selectScrollTo
            this.highlight = highlight
            return
        }

        flexibleAdapter.clearSelection()

        // The none item is compared by equals with the data set's noneFolderItem and found by its
        // row type, since it is not a FolderItemListItem.
        if (folderItemToScrollTo == folderDataSet?.noneFolderItem) {
            var noneListItem: Int? = null
            for (item in items) {
                if (item is NoneListItem) {
                    noneListItem = flexibleAdapter.getGlobalPositionOf(item)
                    break
                }
            }

            if (noneListItem != null) {
                if (highlight) {
                    flexibleAdapter.addSelection(noneListItem)
                    flexibleAdapter.notifyItemChanged(noneListItem)
                }

                if (selectScrollTo) {
                    scrollPositionToMiddleOfTheScreen(noneListItem)
                }
            }

        } else {
            // Only FolderItemListItem rows are searched, and the search stops at the first row
            // whose folderItem equals the requested one.
            for (item in items) {
                if (item !is FolderItemListItem) {
                    continue
                }

                if (item.folderItem != folderItemToScrollTo) {
                    continue
                }

                val position = flexibleAdapter.getGlobalPositionOf(item)
                if (highlight) {
                    flexibleAdapter.addSelection(position)
                    flexibleAdapter.notifyItemChanged(position)
                }

                if (selectScrollTo) {
                    scrollPositionToMiddleOfTheScreen(position)
                }

                break
            }
        }

        this.folderItemToScrollTo = null
        this.selectScrollTo = false
        this.highlight = false
    }

    /**
     * Follows the same deferral as highlightFolderItem, but stores the request in mSelectShowAll.
     * Here the selection is cleared only when a show-all row is found.
     */
    override fun highlightShowAllItem(selectScrollTo: Boolean, highlight: Boolean) {
        val view = view
        if (view == null || (view.width == 0 && view.height == 0)) {
            mSelectShowAll = true
            this.selectScrollTo = selectScrollTo
            this.highlight = highlight
            return
        }

        var showAllListItem: Int? = null
        for (item in items) {
            if (item is AllCollectiblesListItem) {
                showAllListItem = flexibleAdapter.getGlobalPositionOf(item)
                break
            }
        }

        if (showAllListItem != null) {
            flexibleAdapter.clearSelection()

            if (highlight) {
                flexibleAdapter.addSelection(showAllListItem)
                flexibleAdapter.notifyItemChanged(showAllListItem)
            }

            if (selectScrollTo) {
                scrollPositionToMiddleOfTheScreen(showAllListItem)
            }
        }

        mSelectShowAll = false
        this.selectScrollTo = false
        this.highlight = false
    }

    /**
     * Scrolls at once and again after a post, so the scroll still holds if a layout or data update
     * is pending.
     */
    fun scrollToTop() {
        layoutManager.scrollToPosition(0)
        recyclerView?.post {
            recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * Does nothing when the first pickable row has no bound view holder yet, for example before
     * the first layout.
     */
    fun selectFirst() {
        // The first row that can be picked: the show-all row or any row built on
        // FolderItemListItemBase. The search, totals and section rows are skipped. The click then
        // goes through that holder's onClick to the listener.
        val first = items.firstOrNull { it is AllCollectiblesListItem || it is FolderItemListItemBase<*> } ?: return
        val viewHolder = recyclerView?.findViewHolderForAdapterPosition(flexibleAdapter.getGlobalPositionOf(first))
        viewHolder?.itemView?.performClick()

        // Very Hacky
    }

    /**
     * The offset puts the row's top 40 dp above the middle of the list. For example, a list 1000
     * px high, with 40 dp at 100 px, gives 500 - 100 = 400 px from the top.
     */
    private fun scrollPositionToMiddleOfTheScreen(positionToScrollTo: Int) {
        val halfTheHeight = (recyclerView?.height ?: 0) / 2
        val fourtyInPixel = CLZUtils.convertDpToPixel(40)
        val totalOffset = halfTheHeight - fourtyInPixel

        layoutManager.scrollToPositionWithOffset(positionToScrollTo, totalOffset)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Factory methods used by updateWithFilter for every row, so a subclass override applies to
     * every rebuild.
     */
    open fun getFolderItemListItemFor(folderItem: FolderItem, headerItem: SectionHeaderItem?): FolderItemListItemBase<*> {
        return FolderItemListItem(folderItem, headerItem)
    }

    open fun getAllCollectiblesItem(headerItem: SectionHeaderItem?): AllCollectiblesListItem {
        return AllCollectiblesListItem(headerItem)
    }

    open fun getNoneListItem(folderItem: FolderItem, headerItem: SectionHeaderItem?): NoneListItem {
        return NoneListItem(folderItem, headerItem)
    }

    companion object {
        private val LOG = FolderItemFragment::class.java.simpleName

        /**
         * The sectioned layout needs at least this many folder items (25); any fewer give a flat
         * list.
         */
        const val MINIMUM_FOLDERITEMS_FOR_SECTION_HEADERS = 25

        /**
         * Values returned by getItemViewType, which let the adapter tell the show-all row apart
         * from folder item rows.
         */
        private const val ITEM_TYPE_SHOW_ALL = 1
        private const val ITEM_TYPE_TOP_LEVEL = 3
        private const val ITEMT_TYPE_CHILD_LEVEL = 4
    }
}
