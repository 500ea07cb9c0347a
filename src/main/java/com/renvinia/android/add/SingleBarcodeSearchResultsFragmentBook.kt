/*
 * Shows barcode search results for books as a single-selection list whose chosen entry is
 * displayed in a child details fragment. onCreate finds or adds that details fragment under a
 * fixed tag and gives it the inherited detailListener. The base class then asks this class for
 * view holders, binds each result and pushes a result into the details through
 * setSearchResultToDetails. Tapping a cell updates the details, records the cell in
 * chosenSearchResult and refreshes the selection backgrounds.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.commitNow

import com.renvinia.CLZUtils
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.edit.EditPrefillValuesBooks
import com.renvinia.javamobile.android.books.R

import java.util.Objects

class SingleBarcodeSearchResultsFragmentBook : SingleBarcodeResultsFragment() {

    /**
     * Assigned in onCreate; binding, cell clicks or setSearchResultToDetails before that would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var bookResultFragment: BookSearchResultFragment

    override val forceSingleResultMode: Boolean
        get() = true

    /**
     * 240 dp converted to pixels once, when the fragment instance is created.
     */
    override val searchResultsRecyclerViewHeight: Int = CLZUtils.convertDpToPixel(240)

    override fun getNewSearchResultViewHolder(parent: ViewGroup): SearchResultViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.cell_single_barcode_book_result, parent, false)

        // The holder's findViewById calls throw if the inflated layout lacks either id.
        return BookSearchResultViewHolder(Objects.requireNonNull(v))
    }

    override fun bindSearchResultViewHolder(
        holder: SearchResultViewHolder,
        searchResult: CoreSearchResult
    ) {
        val viewHolder = holder as BookSearchResultViewHolder
        val coreSearchResultBooks = searchResult as CoreSearchResultBooks

        viewHolder.topTextView.text = coreSearchResultBooks.title

        // The listener captures this cell's result, so a recycled holder gets a new listener on
        // every bind.
        viewHolder.itemView.setOnClickListener {
            bookResultFragment.setSearchResult(coreSearchResultBooks)
            chosenSearchResult = coreSearchResultBooks
            // Other cells are refreshed first, then the tapped cell's own background.
            updateCellSelectionBackgrounds()
            viewHolder.updateBackgroundForSelection()
        }

        // Resource id 0 clears any image left over from a recycled cell.
        viewHolder.imageView.setImageResource(0)
    }

    override fun setSearchResultToDetails(searchResult: CoreSearchResult) {
        bookResultFragment.setSearchResult(searchResult as CoreSearchResultBooks)
    }

    override fun getEditPrefillWithBarcode(barcode: String): EditPrefillValues {
        return EditPrefillValuesBooks("", "", barcode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the child fragment manager restores the details fragment, so it is
        // looked up by tag before a new one is made.
        val fragment = childFragmentManager.findFragmentByTag("FRAGMENT_TAG_DETAILS")
        bookResultFragment = fragment as? BookSearchResultFragment ?: BookSearchResultFragment().apply {
            // commitNow attaches the new fragment synchronously, so it is already in place when
            // setListener runs below.
            this@SingleBarcodeSearchResultsFragmentBook.childFragmentManager.commitNow {
                add(com.renvinia.R.id.detailsFrameLayout, this@apply, "FRAGMENT_TAG_DETAILS")
            }
        }

        // Called in both branches, so a restored fragment gets the listener as well as a new one.
        bookResultFragment.setListener(detailListener)
    }

    inner class BookSearchResultViewHolder(itemView: View) : SearchResultViewHolder(itemView) {
        val topTextView: TextView = itemView.findViewById<TextView>(R.id.topTextView)!!
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.imageView)!!
    }
}
