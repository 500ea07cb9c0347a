/*
 * Shows the current collection's books in date-added order as a numbered list, and each row's
 * right-hand text is the localized added date. onCreate takes the database, prefs, sort provider
 * and purchase helper from the application object, then builds a filter for in-collection books. A
 * coroutine fetches the matching ids, sorts them and stores the result in a ViewModel. The adapter
 * reads only that stored list, so rows appear after the fetch finishes, and a recreated activity
 * reuses the list instead of querying again.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksNumber
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.sorting.SortSettings
import java.util.Date
import kotlinx.coroutines.launch

class BookListStatisticsActivity : CollectibleListStatisticsActivity() {

	/**
	 * Holds the loaded rows across configuration changes; it stays null until the first fetch
	 * completes.
	 */
	class MyViewModel : ViewModel() {
		var partialResults: List<PartialResultBooks>? = null
	}

	private lateinit var database: BookDatabase
	private lateinit var databaseFilter: DatabaseFilter
	private lateinit var iapHelper: IapHelperBooks
	private lateinit var prefs: BookPrefs
	private lateinit var sortOptionProvider: SortOptionProviderBooks
	private lateinit var viewModel: MyViewModel

	private val adapter: RecyclerView.Adapter<BookCellViewHolder> = object : RecyclerView.Adapter<BookCellViewHolder>() {
		override fun getItemCount(): Int {
			return viewModel.partialResults?.size ?: 0
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookCellViewHolder {
			return BookCellViewHolder.getNewBookCellViewHolder(this@BookListStatisticsActivity, parent)
		}

		override fun onBindViewHolder(holder: BookCellViewHolder, position: Int) {
			// Rows that are not PartialResultBooksNumber are left unbound and keep whatever the
			// recycled holder last showed.
			val pr = viewModel.partialResults?.get(position) as? PartialResultBooksNumber ?: return

			// The number is read as seconds and converted to milliseconds for Date, so
			// 1,700,000,000 becomes 1,700,000,000,000.
			val displayAddedDate = CLZStringUtils.localizedDate(Date((pr.number * 1000L)), true)

			holder.bind(position + 1, pr.title, pr.authorsDisplayNameString, pr.isbn, pr.displayCoverPath, displayAddedDate)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		database = CLZApplicationBooks.instance.database
		prefs = CLZApplicationBooks.instance.prefs
		sortOptionProvider = CLZApplicationBooks.instance.sortOptionProvider
		iapHelper = CLZApplicationBooks.instance.iapHelper
		// These fields are set before super.onCreate, so any code reached from that call can
		// already read them.
		super.onCreate(savedInstanceState)
		viewModel = ViewModelProvider(this).get(MyViewModel::class.java)

		// The !! throws if prefs hold no current collection hash.
		databaseFilter = DatabaseFilter(CollectionStatus.combinedInCollectionStatuses, "", prefs.currentCollectionHash!!, null)

		supportActionBar?.title = getToolbarTitle()

		// The list is fetched only on first creation; notifyDataSetChanged is needed because the
		// adapter is already attached when the data arrives.
		if (viewModel.partialResults == null) {
			lifecycleScope.launch {
				@Suppress("UNCHECKED_CAST")
				viewModel.partialResults = getPartialResults() as List<PartialResultBooks>
				adapter.notifyDataSetChanged()
			}
		}
		recyclerView.adapter = adapter
	}

	suspend fun getPartialResults(): List<PartialResult> {
		val collectibleIds = database.helper.getCollectibleIdsForFilter(databaseFilter)
		val sortOption = SortOptionProviderBooks.DATE_ADDED

		val sortedPartialResultsForCollectibleIds = database.helper.getSortedPartialResultsForCollectibleIds(collectibleIds, sortOption, false, SortSettings(false, false), iapHelper.license)

		return sortedPartialResultsForCollectibleIds.partialResults
	}

	fun getToolbarTitle(): String {
		return "Most recent additions"
	}
}
