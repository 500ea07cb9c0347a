/*
 * Shows a dialog that lists collectibles chosen by a database filter, an optional extra in-memory
 * filter and a sort choice. Subclasses supply the adapter. onStart sets up the recycler view, then
 * onResume queries the ids, loads partial results, filters and sorts them, stores them in
 * partialResults and attaches the adapter. onResume reads the configuration fields on every run,
 * so a change to them shows up on the next resume.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResult
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.util.ExtraSpaceVerticalLinearLayoutManager
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.DividerItemDecoration
import com.renvinia.android.view.RFastScroller
import com.google.inject.Inject

abstract class CollectibleListDialogFragment : OptionalFullscreenDialogFragment() {

    @Inject private lateinit var database: Database
    @Inject private lateinit var iapHelper: IapHelper
    @Inject private lateinit var prefs: Prefs

    var tietol: String = ""
    var hideGradeValue: Boolean = false
    var databaseFilter: DatabaseFilter? = null
    var additionalFilter: ((List<PartialResult>) -> List<PartialResult>)? = null
    var sortAsc: Boolean = false
    var sortOption: SortOption<PartialResult>? = null

    var partialResults: List<PartialResult>? = null

    private lateinit var recyclerView: RecyclerView
    abstract val adapter: RecyclerView.Adapter<*>

    override fun getLayoutResourceID(): Int = R.layout.statistics_collectiblelist

    override fun windowTitle(): String {
        // The "title" argument takes priority over tietol, which is used only when there are no
        // arguments or the key is missing.
        return arguments?.getString("title") ?: tietol
    }

    override fun onBackPressed(): Boolean {
        dismiss()
        return true
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawableResource(R.drawable.statistics_background)
        recyclerView = getViewForID(R.id.recyclerview) as RecyclerView
        recyclerView.layoutManager = ExtraSpaceVerticalLinearLayoutManager(requireContext())

        // onStart runs each time the dialog returns to the foreground. Checking the decoration
        // count stops the divider and the fast scroller from being added again on every start.
        if (recyclerView.itemDecorationCount == 0) {
        recyclerView.addItemDecoration(DividerItemDecoration(context, 1, 2))
        val scrollbarColor = ContextCompat.getColor(requireActivity(), R.color.textColorSecondary)
        val scrollbarHandlerColor = ContextCompat.getColor(requireActivity(), R.color.colorPrimary)
        RFastScroller(recyclerView, scrollbarColor, scrollbarHandlerColor)
        }

    }

    override fun onResume() {
        super.onResume()
        // databaseFilter may be null and is passed on unchanged, so Database decides what a null
        // filter selects.
        val collectibleIDs = database.getCollectibleIdsForFilter(databaseFilter)
        var partialResults = database.getPartialResultsForCollectibleIds(collectibleIDs, sortOption, iapHelper.license)
        // Copying the field into a local lets the nullable function type be smart-cast and
        // invoked.
        val additionalFilter = additionalFilter
        if (additionalFilter != null) {
            partialResults = additionalFilter(partialResults)
        }
        // Sorting runs after additionalFilter, so only items that pass the filter get sorted. The
        // result is stored before the adapter is attached.
        this.partialResults = database.sortCollectiblesSync(partialResults, sortOption, sortAsc, SortSettings(false, false)).partialResults

        // Reassigning the adapter and calling notifyDataSetChanged makes the list rebind after
        // every resume.
        recyclerView.adapter = adapter
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) { super.onCreate(savedInstanceState) }
    override fun desiredDialogHeightDP(): Int { return 800 }
    override fun desiredDialogWidthDP(): Int { return 420 }
    override fun dismissOnTouchOutside(): Boolean { return true }
}
