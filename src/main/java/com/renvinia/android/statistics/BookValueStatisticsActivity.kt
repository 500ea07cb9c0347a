/*
 * Shows the books of the current collection as a ranked list ordered by current value. onCreate
 * takes the database, prefs and IAP helper from the application singleton. It then builds a filter
 * for the in-collection statuses of the current collection. If the ViewModel holds no results yet,
 * it loads them in a coroutine and refreshes the adapter. The adapter reads the ViewModel's list
 * on each call, so the loaded results carry across activity recreation without another query.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.sorting.SortSettings
import com.renvinia.android.util.PriceStringUtils
import kotlinx.coroutines.launch

class BookValueStatisticsActivity : CollectibleListStatisticsActivity() {

    private lateinit var database: BookDatabase
    private lateinit var viewModel: MyViewModel
    private lateinit var prefs: BookPrefs
    private lateinit var iapHelper: IapHelperBooks
    private lateinit var databaseFilter: DatabaseFilter

    /**
     * The adapter is attached only at the end of onCreate, after viewModel is assigned, so the
     * lateinit field is set before any of these callbacks read it.
     */
    private val adapter = object : RecyclerView.Adapter<BookValueViewHolder>() {
        override fun getItemCount(): Int {
            // While loading is pending the list is null, which shows zero rows.
            return viewModel.partialResults?.size ?: 0
        }

        override fun onBindViewHolder(bookValueViewHolder: BookValueViewHolder, position: Int) {
            val partialResult = viewModel.partialResults?.get(position)

            // Only number results carry a value to show, and any other result returns here without
            // binding the row.
            if (partialResult !is PartialResultBooksNumber) return

            val value = partialResult.number
            val valueString = PriceStringUtils.toPriceStringWithCurrency(value, prefs.currentClzCurrency)

            bookValueViewHolder.bind(
                index = position + 1,
                coverPath = partialResult.displayCoverPath,
                title = partialResult.title,
                author = partialResult.authorsDisplayNameString,
                isbn = partialResult.isbn,
                bookValueString = valueString,
                leftImageResource = partialResult.leftImageResource
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookValueViewHolder {
            return BookValueViewHolder.getNewViewHolder(this@BookValueStatisticsActivity, parent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are assigned before super.onCreate, so they are already set when the base
        // class setup runs.
        database = CLZApplicationBooks.getInstance().database
        prefs = CLZApplicationBooks.getInstance().prefs
        iapHelper = CLZApplicationBooks.getInstance().iapHelper

        super.onCreate(savedInstanceState)

        // ViewModelProvider hands back the same instance after recreation, which is what lets the
        // null check below skip reloading.
        viewModel = ViewModelProvider(this).get(MyViewModel::class.java)

        databaseFilter = DatabaseFilter(
            CollectionStatus.combinedInCollectionStatuses,
            "",
            prefs.currentCollectionHash!!,
            null
        )

        supportActionBar?.title = getToolbarTitle()

        if (viewModel.partialResults == null) {
            // The launch is tied to the activity lifecycle. The adapter is notified only after the
            // list is assigned, because it reads that field directly.
            lifecycleScope.launch {
                viewModel.partialResults = getPartialResults()
                adapter.notifyDataSetChanged()
            }
        }

        recyclerView.adapter = adapter
    }

    suspend fun getPartialResults(): List<PartialResultBooks> {
        // Two steps: first collect the ids that match the filter, then fetch their partial results
        // sorted by the current-value sort option.
        val ids = database.helper.getCollectibleIdsForFilter(databaseFilter)

        val result = database.helper.getSortedPartialResultsForCollectibleIds(
            ids,
            SortOptionProviderBooks.CURRENT_VALUE,
            false,
            SortSettings(false, false),
            iapHelper.license
        )
            .partialResults

        return result as List<PartialResultBooks>
    }

    fun getToolbarTitle(): String {
        return "Most valuable books"
    }

    class MyViewModel : ViewModel() {
        /**
         * Null means the results have not been loaded yet.
         */
        var partialResults: List<PartialResultBooks>? = null
    }
}
