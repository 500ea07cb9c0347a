/*
 * Shows a grid of cover images found for a barcode and lets the user pick one. If barcode is set
 * when the view is created, onViewCreated starts a coroutine that runs a cover query, parses the
 * XML reply into FindCoverResult entries and turns them into cells that always end with one "can't
 * find" cell. The adapter draws cellsToDisplay, picking a view holder by cell type, and a tap on
 * any cell passes preview and that cell's result, null for "can't find", to the listener. A
 * layout-change listener resets the column count from the grid's width.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.renvinia.CLZUtils
import com.renvinia.android.AppConstantsBooks
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.CoreSearch
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.main.GridSpacingItemDecoration
import com.renvinia.android.search.CoreParametersFindCover
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.util.ExtraSpaceVerticalGridLayoutManager
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.view.RFastScroller
import com.renvinia.javamobile.android.books.R

import com.ximpleware.BookMark

import com.squareup.picasso.Picasso

import kotlinx.coroutines.launch

class PickMediaCoverFragment : RoboORMSherlockFragment() {

    companion object {
        const val FRAGMENT_TAG = "PickMediaCoverFragment"

        /**
         * Smallest column width in dp; the grid width in dp is divided by it to get the column
         * count.
         */
        const val MIN_CELL_WIDTH_DP = 100

        /**
         * Adds one IMAGE cell per result, in order, then one CANT_FIND cell with no result, so 3
         * results give 4 cells and an empty list gives one cell.
         */
        fun makeCells(results: List<FindCoverResult>): List<Cell> {
            val out = ArrayList<Cell>()
            for (ss in results) {
                out.add(Cell(CellType.IMAGE, ss))
            }
            out.add(Cell(CellType.CANT_FIND, null))
            return out
        }
    }

    /**
     * Host callbacks: showLoading and hideLoading bracket the cover query, and showConfirmSheet
     * gets a null result when no cover was picked.
     */
    interface Listener {
        fun onBackButtonClicked()
        fun showConfirmSheet(preview: MissingBarcodeInfo?, result: FindCoverResult?)
        fun showLoading()
        fun hideLoading()
    }

    /**
     * Read in onViewCreated to fill the header and again on each cell tap; while null, taps do
     * nothing.
     */
    var preview: MissingBarcodeInfo? =  null
    /**
     * Read only in onViewCreated; if null then, no query runs and the grid stays empty, without
     * even the "can't find" cell.
     */
    var barcode: String? =  null

    lateinit var appConstants: AppConstantsBooks

    private lateinit var iapHelper: IapHelperBooks
    lateinit var prefs: BookPrefs

    private lateinit var titleTextView: TextView
    private lateinit var authorsTextView: TextView
    private lateinit var yearTextView: TextView

    private lateinit var backButton: ImageButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var recyclerViewLayoutManager: ExtraSpaceVerticalGridLayoutManager
    private lateinit var spacingItemDecoration: GridSpacingItemDecoration

    var listener: Listener? = null

    /**
     * Starts empty, so the grid shows nothing until the query ends; it is then replaced as a whole
     * before notifyDataSetChanged.
     */
    internal var cellsToDisplay: List<Cell> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        iapHelper = CLZApplicationBooks.instance.iapHelper
        prefs = CLZApplicationBooks.instance.prefs
        appConstants = CLZApplicationBooks.instance.appConstants
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pick_media_cover, container, false)
    }

    /**
     * Drops the listener added in onViewCreated, which reads recyclerView and its layout manager
     * from this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.removeOnLayoutChangeListener(onLayoutChangeListener)
    }

    /**
     * Does nothing unless the bounds changed. At 350dp wide, 350 / 100 = 3 columns, the same as
     * the start count, so nothing changes; at 420dp the count becomes 4 and the spacing is
     * rebuilt.
     */
    private val onLayoutChangeListener =
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                val currentSpanCount = recyclerViewLayoutManager.spanCount

                // calculate how many columns of at least MIN_CELL_WIDTH_DP fit; keep the current count if none fit
                val currentWidthDp = CLZUtils.convertPixelsToDp(recyclerView.width)
                val newCount = currentWidthDp / MIN_CELL_WIDTH_DP
                if (newCount != 0 && currentSpanCount != newCount) {
                    recyclerViewLayoutManager.spanCount = newCount
                    // The spacing decoration holds the column count, so the old one is removed
                    // before a new one with the new count is added, leaving one attached.
                    recyclerView.removeItemDecoration(spacingItemDecoration)
                    spacingItemDecoration = GridSpacingItemDecoration(newCount, CLZUtils.convertDpToPixel(6), true, 0)
                    recyclerView.addItemDecoration(spacingItemDecoration)
                }
            }
        }

    /**
     * Grid starts with 3 columns; the first layout change corrects this from the real width.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context

        view.addOnLayoutChangeListener(onLayoutChangeListener)

        backButton = view.findViewById(R.id.backButton)!!
        backButton.setOnClickListener { listener?.onBackButtonClicked() }

        titleTextView = view.findViewById(R.id.titleTextView)!!
        authorsTextView = view.findViewById(R.id.authorsTextView)!!
        yearTextView = view.findViewById(R.id.yearTextView)!!

        recyclerView = view.findViewById(R.id.recyclerView)!!
        val spacingPx = CLZUtils.convertDpToPixel(6)
        // Same 6dp spacing the layout listener uses when it rebuilds the decoration.
        spacingItemDecoration = GridSpacingItemDecoration(3, spacingPx, true, 0)
        recyclerViewLayoutManager = ExtraSpaceVerticalGridLayoutManager(context, 3)
        recyclerView.layoutManager = recyclerViewLayoutManager
        recyclerView.adapter = thumbAdapter
        recyclerView.addItemDecoration(spacingItemDecoration)

        val bgColor = context.getColor(com.renvinia.R.color.textColorSecondary)
        val color = context.getColor(com.renvinia.R.color.colorPrimary)
        RFastScroller(recyclerView, bgColor, color)

        // Local copy so the nullable var can be smart-cast.
        val preview = preview
        if(preview != null) {
            titleTextView.text = preview.title
            authorsTextView.text = preview.authors?.joinToString(", ") ?: ""
            // A null or zero year leaves the year text blank.
            val publicationYear = preview.publicationYear ?: 0
            if(publicationYear > 0) {
                yearTextView.text = preview.publicationYear.toString()
            } else {
                yearTextView.text = ""
            }
        }

        // The search runs in lifecycleScope, which is tied to the fragment's lifecycle.
        if(barcode != null) {
            val coreSearchParametersBase = CoreSearchParametersBase(view.context, iapHelper, prefs)
            val cover = CoreParametersFindCover(coreSearchParametersBase, listOf(barcode!!))

            listener?.showLoading()

            lifecycleScope.launch {
            val resp = QueryExecutor
                .mangledQuery(context, appConstants.connectUtilAppName, prefs,
                    cover.searchUrlString, cover.xmlQueryString, CoreSearch.CoreSearchResponseParser())
                // Loading ends as soon as the reply arrives, before parsing.
                listener?.hideLoading()

                val findCoverResults = ArrayList<FindCoverResult>()

                // If the reply can't be parsed, an error dialog is shown, but the code below still
                // runs with no results, giving only the "can't find" cell.
                val navigator = VTDHelp.navigatorInRootForXMLString(resp.result)

                if (navigator != null) {
                    // Walks each image element under images; its child tags are read relative to
                    // it.
                    if (VTDHelp.toFC(navigator,"images")) {
                        if (VTDHelp.toFC(navigator,"image")) {
                            do {
                                // Saves the cursor at the current image element; it is restored
                                // below before stepping to the next sibling, so the loop keeps
                                // moving through image elements.
                                val bmParent = BookMark(navigator)

                                val url = VTDHelp.textForTag(navigator, "url")
                                // Image entries without a url are skipped.
                                if (!url.isNullOrBlank()) {
                                    val result = FindCoverResult(
                                        url = url,
                                        width = VTDHelp.intForTag(navigator,"width"),
                                        height = VTDHelp.intForTag(navigator,"height"),
                                        thumbUrl = VTDHelp.textForTag(navigator,"thumb"),
                                        thumbWidth = VTDHelp.intForTag(navigator,"thumbwidth"),
                                        thumbHeight = VTDHelp.intForTag(navigator,"thumbheight")
                                    )
                                    findCoverResults.add(result)
                                }
                                bmParent.setCursorPosition()
                            } while (VTDHelp.toNextSibling(navigator))
                        }
                    }
                } else {
                    ThreeButtonDialogFragment.newInstance("Error", "Invalid XML received").show(childFragmentManager)
                }

                cellsToDisplay = makeCells(findCoverResults) // need at least one elem
                thumbAdapter.notifyDataSetChanged()

                // With no covers and a preview, the confirm sheet opens at once with a null
                // result, as a tap on the "can't find" cell would.
                if(findCoverResults.isEmpty()) {
                    if(preview != null) {
                        listener?.showConfirmSheet(preview, null)
                    }
                }
            }
        }
    }

    /**
     * Keeps the bound result next to the cover image and its size label.
     */
    inner class ThumbViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val coverImageView: ImageView = view.findViewById(R.id.coverImageView)!!
        val dimensionsTextView: TextView = view.findViewById(R.id.dimensionsTextView)!!
        var findCoverResult: FindCoverResult? = null
    }

    inner class CantFindViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Item count and view types come from cellsToDisplay, so it must be reassigned before
     * notifyDataSetChanged.
     */
    internal val thumbAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int {
            return cellsToDisplay.count()
        }

        override fun getItemViewType(position: Int): Int {
            return cellsToDisplay[position].cellType.viewTypeId
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val result = cellsToDisplay[position].findCoverResult
            // Only IMAGE cells carry a result, and getItemViewType maps them to ThumbViewHolder,
            // so the cast holds.
            if(result != null) {
                holder as ThumbViewHolder
                holder.findCoverResult = result
                Picasso.get().load(result.thumbUrl).into(holder.coverImageView, null)
                // Label is height then width, e.g. height 600 and width 400 give "600x400".
                holder.dimensionsTextView.text = result.height.toString() + "x" + result.width.toString()
            }
            // Set for both cell types; the CANT_FIND cell passes a null result.
            holder.itemView.setOnClickListener {
                val preview = preview
                if(preview != null) {
                    listener?.showConfirmSheet(preview, result)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == CellType.IMAGE.viewTypeId) {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.missing_barcode_pickcover_cell, parent, false)
                return ThumbViewHolder(itemView)
            } else if (viewType == CellType.CANT_FIND.viewTypeId) {
                val itemView =
                    LayoutInflater.from(parent.context).inflate(R.layout.missing_barcode_pickcover_cantfind_cell, parent, false)
                return CantFindViewHolder(itemView)
            }

            // Reached for any view type other than the two ids in CellType.
            throw Error()
        }
    }

    /**
     * viewTypeId is the number RecyclerView uses to choose which holder to create.
     */
    enum class CellType(val viewTypeId: Int) {
        IMAGE(0),
        CANT_FIND(1)
    }

    /**
     * Pairs a cell's type with its result, which is null only for CANT_FIND cells made by
     * makeCells.
     */
    data class Cell(
        val cellType: CellType,
        val findCoverResult: FindCoverResult?,
    )

}
