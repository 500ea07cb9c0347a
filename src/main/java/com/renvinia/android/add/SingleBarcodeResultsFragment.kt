/*
 * Shows barcode search results as a horizontal strip of selectable cards above a detail area, with
 * an add button and a link for adding the item manually. Assigning searchResults rebuilds the cell
 * list, which holds one card per result plus a trailing "can't find" card, and selects the first
 * result. Tapping a card changes chosenSearchResult, refreshes the details through the subclass
 * and redraws the selection styling. The add button passes the chosen result and its collection
 * status to the Listener, and its option menu stores a new status in the add settings repository.
 * Subclasses supply the card view holders, the detail display, the prefill values, the strip
 * height and the single-result mode.
 */
package com.renvinia.android.add

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.PopUpDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.util.ExtraSpaceHorizontalLinearLayoutManager
import com.renvinia.android.util.collectWithLifecycle
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.renvinia.databinding.FragmentSearchSingleBarcodeResultsBinding
import com.squareup.picasso.Picasso

abstract class SingleBarcodeResultsFragment : RoboORMSherlockFragment() {
    /**
     * Backing field for the view binding. It is set in onCreateView and cleared in onDestroyView,
     * so no views are held between view lifecycles.
     */
    private var _binding: FragmentSearchSingleBarcodeResultsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why reload first checks
     * that a view exists.
     */
    private val binding: FragmentSearchSingleBarcodeResultsBinding
        get() = _binding!!

    /**
     * Assigned only in onViewCreated. reload scrolls it, and its early return when there is no
     * view keeps that from happening too soon.
     */
    private lateinit var layoutManager: LinearLayoutManager

    private val prefs = CLZApplication.getInstance().prefs
    private val addSettingsRepository = CLZApplication.getInstance().addSettingsRepository

    var listener: Listener? = null
    var searchResults: List<CoreSearchResult> = emptyList()
        set(value) {
            field = value
            reload()
        }
    /**
     * The result the add button acts on. reload resets it to the first result, and card taps
     * replace it.
     */
    var chosenSearchResult: CoreSearchResult? = null
    /**
     * Data source for cardAdapter: one Cell per search result followed by one "can't find" cell,
     * so its size is always the result count plus one.
     */
    private var cellsToDisplay: List<Cell> = emptyList()

    /**
     * Passed to getEditPrefillWithBarcode when manual entry is chosen from either the text link or
     * the trailing card.
     */
    var barcode: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSearchSingleBarcodeResultsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.searchResultsRecyclerView.adapter = cardAdapter
        layoutManager = ExtraSpaceHorizontalLinearLayoutManager(view.context)
        binding.searchResultsRecyclerView.layoutManager = layoutManager

        binding.addAutoAddButton.addButtonListener = addButtonListener
        // Shows the current status right away, before the repository flow below emits anything.
        updateAddAutoButton()

        // Underlines only the second phrase. start is the length after "Not found? " (11) and end
        // is the length after the 15-character phrase (26).
        binding.cantFindTextView.let { textView ->
            val ssb = SpannableStringBuilder()
            ssb.append("Not found? ")
            val underlineSpan = UnderlineSpan()
            val start = ssb.length
            ssb.append("Add it manually")
            val end = ssb.length
            ssb.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = ssb
        }

        binding.cantFindTextView.setOnClickListener {
            listener?.shouldAddManually(getEditPrefillWithBarcode(barcode))
        }

        // The height comes from the subclass. The params are reassigned and a layout is requested
        // so the new height takes effect.
        binding.searchResultsRecyclerView.let { recyclerView ->
            val lp = recyclerView.layoutParams
            lp.height = searchResultsRecyclerViewHeight
            recyclerView.layoutParams = lp
            recyclerView.requestLayout()
        }

        // Adds the system bar bottom inset to the toolbar's initial bottom padding and keeps the
        // other sides unchanged, so the toolbar stays above the navigation bar.
        binding.bottomToolbar.doOnApplyWindowInsetsPadding { v, insets, padding ->
            val i = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, padding.bottom + i.bottom)
        }

        binding.settingsButton.setOnClickListener {
            val settingsFragment = PrefillSettingsFragment()
            settingsFragment.position = PopUpDialogFragment.Position.TOP_LEFT
            settingsFragment.source = binding.settingsButton
            settingsFragment.show(childFragmentManager, "SettingsFragment")
        }

        // Collects only during the view lifecycle. The emitted value is ignored, and
        // updateAddAutoButton reads the status from the repository again.
        addSettingsRepository.addAutoCollectionStatus.collectWithLifecycle(viewLifecycleOwner) { addAutoCollectionStatus ->
            updateAddAutoButton()
        }

        reload()
    }

    /**
     * Rebuilds the cells from searchResults, scrolls back to the first card and redraws the whole
     * list.
     */
    fun reload() {
        if (view == null) return

        val searchResults: List<CoreSearchResult> = searchResults
        layoutManager.scrollToPosition(0)
        val cellsToDisplay = compileCells(searchResults)
        this.cellsToDisplay = cellsToDisplay
        cardAdapter.notifyDataSetChanged()

        // A non-empty list shows the toolbar and selects the first result. An empty list makes the
        // toolbar INVISIBLE, so its space is kept, and leaves chosenSearchResult unchanged.
        if (searchResults.isNotEmpty()) {
            binding.bottomToolbar.visibility = View.VISIBLE
            if (!searchResults.isEmpty()) {
                chosenSearchResult = searchResults[0]
                setSearchResultToDetails(searchResults[0])
            }
        }
        else {
            binding.bottomToolbar.visibility = View.INVISIBLE
        }
        // With one result, the strip is hidden and the "not found" link shows. With three results
        // and forceSingleResultMode false, the strip shows and the link is hidden.
        if (searchResults.size > 1 && !forceSingleResultMode) {
            binding.searchResultsCellsContainer.visibility = View.VISIBLE
            binding.cantFindFrameLayout.visibility = View.GONE
        }
        else {
            binding.searchResultsCellsContainer.visibility = View.GONE
            binding.cantFindFrameLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The label is built for a count of one item together with the repository's current status.
     */
    private fun updateAddAutoButton() {
        binding.addAutoAddButton.collectionStatus = addSettingsRepository.collectionStatus
        binding.addAutoAddButton.setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, addSettingsRepository.collectionStatus))
    }

    /**
     * searchResult is null only in the trailing "can't find" cell.
     */
    data class Cell(val itemViewType: Int, val searchResult: CoreSearchResult?)

    /**
     * Height assigned to the card strip's layout params in onViewCreated.
     */
    abstract val searchResultsRecyclerViewHeight: Int
    /**
     * When true, the card strip stays hidden however many results there are.
     */
    abstract val forceSingleResultMode: Boolean

    private val addButtonListener = object : AddAutoAddButton.AddAutoAddButtonInterface {
        override fun addButtonOptionButtonPushed() {
            // Showing a dialog after the state is saved would fail on its commit, so taps are
            // ignored while detached or after onSaveInstanceState.
            if (!isAdded) return
            if (childFragmentManager.isStateSaved) return

            if (view != null) {
                val addMenuFragment = AddMenuDialogFragment()
                addMenuFragment.source = binding.addAutoAddButton
                addMenuFragment.setListener(addMenuListener)
                addMenuFragment.currentCollectionStatus = prefs.addAutoCollectionStatus
                addMenuFragment.show(childFragmentManager, "FRAGMENT_TAG_ADDMENU_DIALOGFRAGMENT")
            }
        }

        override fun addButtonPushed(addAutoAddButton: AddAutoAddButton) {
            // Does nothing until a result is chosen and a listener is set. The status is taken
            // from the button, which updateAddAutoButton keeps in step with the repository.
            val searchResult = chosenSearchResult ?: return
            val listener = listener ?: return
            listener.shouldAddSearchResult(searchResult, addAutoAddButton.collectionStatus)
        }
    }

    private val addMenuListener = object : AddMenuDialogFragment.Listener {
        // Saves the picked status and closes the menu, without failing if the state is already
        // saved. It then refreshes the button.
        override fun addMenuDialogFragmentDidPickCollectionStatus(dialogFragment: AddMenuDialogFragment, collectionStatus: CollectionStatus) {
            addSettingsRepository.setCollectionStatus(collectionStatus)
            dialogFragment.dismissAllowingStateLoss()
            updateAddAutoButton()
        }
    }

    /**
     * Reads cellsToDisplay directly, so replacing that list must be followed by a notify call, as
     * reload does.
     */
    private val cardAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return cellsToDisplay.size
        }

        override fun getItemViewType(position: Int): Int {
            val cell = cellsToDisplay[position]
            return cell.itemViewType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                ITEM_VIEW_TYPE_RESULT -> {
                    val viewHolder = getNewSearchResultViewHolder(parent)
                    viewHolder.itemView.setOnClickListener {
                        // Prefers the position in this adapter and falls back to the absolute one.
                        // The tap is dropped if the holder has no position, for example while it
                        // is being removed.
                        val adapterPosition = viewHolder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: viewHolder.absoluteAdapterPosition
                        if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                        val cell = cellsToDisplay[adapterPosition]
                        chosenSearchResult = cell.searchResult
                        // Only result cells get this holder type, and those cells always carry a
                        // result.
                        setSearchResultToDetails(cell.searchResult!!)
                        updateCellSelectionBackgrounds()
                    }
                    viewHolder
                }
                ITEM_VIEW_TYPE_CANT_FIND -> {
                    val context = parent.context
                    val itemView = LayoutInflater.from(context).inflate(R.layout.card_cant_find, parent, false)
                    val viewHolder = CardCantFindViewHolder(itemView)
                    viewHolder.textView.setOnClickListener {
                        listener?.shouldAddManually(getEditPrefillWithBarcode(barcode))
                    }

                    viewHolder
                }
                else -> {
                    // compileCells produces only the two known types, so any other value means the
                    // adapter and its cells disagree.
                    throw RuntimeException("onCreateViewHolder getItemViewType: $viewType")
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            when (viewType) {
                ITEM_VIEW_TYPE_RESULT -> {
                    val cell = cellsToDisplay[position]
                    // Holders for this view type come from getNewSearchResultViewHolder, so the
                    // cast matches the created type.
                    bindSearchResultViewHolder(holder as SearchResultViewHolder, cell.searchResult!!)
                }
                ITEM_VIEW_TYPE_CANT_FIND -> {
                    // nothing
                }
            }
        }
    }

    /**
     * Finds the card whose result equals the given one and redraws only that card.
     */
    fun updateCellForSearchResult(searchResult: CoreSearchResult) {
        val cellIndex = cellsToDisplay.indexOfFirst { c -> c.searchResult == searchResult }
        cardAdapter.notifyItemChanged(cellIndex)
    }

    /**
     * Restyles each result holder currently bound. Positions with no holder, or holding the "can't
     * find" card, give null from the safe cast and are skipped.
     */
    fun updateCellSelectionBackgrounds() {
        for (i in 0..cellsToDisplay.size) {
            val viewHolder = binding.searchResultsRecyclerView.findViewHolderForAdapterPosition(i) as? SearchResultViewHolder
            viewHolder?.updateBackgroundForSelection()
        }
    }

    abstract fun getNewSearchResultViewHolder(parent: ViewGroup): SearchResultViewHolder
    abstract fun bindSearchResultViewHolder(viewHolder: SearchResultViewHolder, searchResult: CoreSearchResult)
    abstract fun getEditPrefillWithBarcode(barcode: String): EditPrefillValues
    abstract fun setSearchResultToDetails(searchResult: CoreSearchResult)

    /**
     * Declared inner so the selection check can read the fragment's chosenSearchResult.
     */
    abstract inner class SearchResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Must hold the bound result for updateBackgroundForSelection to match it against
        // chosenSearchResult by equality.
        var searchResult: CoreSearchResult? = null

        // Every card layout must contain all three views; otherwise the non-null assertions throw
        // when the holder is created.
        val topSelectionView: View = view.findViewById(R.id.topSelectionView)!!
        val leftSelectionView: View = view.findViewById(R.id.leftSelectionView)!!
        val rightSelectionView: View = view.findViewById(R.id.rightSelectionView)!!

        open fun updateBackgroundForSelection() {
            // A selected card gets a highlighted background, visible edge views and margins of 2dp
            // on top and 0dp below. An unselected card has plain styling and 8dp on top and 2dp
            // below, so the selected card sits 6dp higher.
            if (searchResult == chosenSearchResult) {
                itemView.setBackgroundResource(R.drawable.image_search_result_cell_background_selected)
                topSelectionView.visibility = View.VISIBLE
                leftSelectionView.visibility = View.VISIBLE
                rightSelectionView.visibility = View.VISIBLE
                val params = itemView.layoutParams as RecyclerView.LayoutParams
                params.setMargins(params.leftMargin, CLZUtils.convertDpToPixel(2), params.rightMargin, CLZUtils.convertDpToPixel(0))
                itemView.layoutParams = params
            }
            else {
                itemView.setBackgroundResource(R.drawable.image_search_result_cell_background)
                topSelectionView.visibility = View.GONE
                leftSelectionView.visibility = View.GONE
                rightSelectionView.visibility = View.GONE
                val params = itemView.layoutParams as RecyclerView.LayoutParams
                params.setMargins(params.leftMargin, CLZUtils.convertDpToPixel(8), params.rightMargin, CLZUtils.convertDpToPixel(2))
                itemView.layoutParams = params
            }
        }
    }

    class CardCantFindViewHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The underline is set through the paint flag, so it applies to whatever text the layout
         * gives this view.
         */
        val textView: TextView = view.findViewById<View>(R.id.textView) as TextView

        init {
            textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    /**
     * Implemented by the host. It receives either a chosen result with its collection status, or
     * prefill values for manual entry.
     */
    interface Listener {
        fun shouldAddSearchResult(searchResult: CoreSearchResult, collectionStatus: CollectionStatus)
        fun shouldAddManually(editPrefillValues: EditPrefillValues)
    }

    companion object {
        private const val ITEM_VIEW_TYPE_RESULT = 0
        private const val ITEM_VIEW_TYPE_CANT_FIND = 1
        protected const val FRAGMENT_TAG_DETAILS = "FRAGMENT_TAG_DETAILS"

        /**
         * For results [a, b] this gives [a, b, can't find]. An empty list still yields the single
         * "can't find" cell.
         */
        private fun compileCells(searchResults: List<CoreSearchResult>) = buildList {
            for (r in searchResults) {
                this.add(Cell(itemViewType = ITEM_VIEW_TYPE_RESULT, searchResult = r))
            }

            this.add(Cell(itemViewType = ITEM_VIEW_TYPE_CANT_FIND, searchResult = null))
        }
    }

    /**
     * Receives callbacks from the detail view and routes its images into this fragment's views and
     * dialogs.
     */
    val detailListener = object : SearchResultFragment.Listener {
        override fun didUpdateLayout(textWrapper: View) {
        }

        // A null URL clears the backdrop by setting resource 0 instead of loading an image.
        override fun shouldLoadBackdrop(url: String?) {
            if (url != null) {
                Picasso.get().load(url).into(binding.backdropImageView, null)
            }
            else {
                binding.backdropImageView.setImageResource(0)
            }
        }

        // Opens the given image path in a pop-up dialog hosted by the child fragment manager.
        override fun shouldShowCoverPopUp(imagePath: String) {
            val dialogFragment = PicassoWebImagePopUpFragment()
            dialogFragment.setImageUrlString(imagePath)
            dialogFragment.show(childFragmentManager, "PicassoWebImagePopUpFragment")
        }
    }
}
