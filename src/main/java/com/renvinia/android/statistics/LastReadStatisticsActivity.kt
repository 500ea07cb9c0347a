/*
 * Lists the books of the current collection returned by getLastReadBooks in a RecyclerView, one
 * ranked row per book. onCreate builds a DatabaseFilter and, when the ViewModel holds no books
 * yet, shows a loading dialog, runs the query in lifecycleScope, stores the result and refreshes
 * the adapter. Because the list lives in the ViewModel, a recreated activity reuses it instead of
 * querying again. The adapter reads the ViewModel on every call, so a null list shows zero rows.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.edit.EditReadEvent
import com.renvinia.android.entity.Book
import com.renvinia.android.enums.CollectionStatus
import kotlinx.coroutines.launch
import java.util.Objects

class LastReadStatisticsActivity : CollectibleListStatisticsActivity() {

    private val database = CLZApplicationBooks.getInstance().database
    private val prefs = CLZApplicationBooks.getInstance().prefs

    private lateinit var databaseFilter: DatabaseFilter

    private val myViewModel: MyViewModel by viewModels()

    /**
     * books stays null until the query finishes, and null is what onCreate uses to tell that no
     * load has happened yet.
     */
    class MyViewModel : ViewModel() {
        var books: List<Book>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // adapter is a property initialised at construction, so it already exists here even though
        // it is declared further down.
        recyclerView.adapter = adapter

        // requireNonNull throws a NullPointerException when prefs has no current collection hash.
        databaseFilter = DatabaseFilter(CollectionStatus.combinedInCollectionStatuses,
                "", Objects.requireNonNull<String>(prefs.currentCollectionHash), null)

        supportActionBar?.title = getToolbarTitle()

        // An empty query result is non-null, so it still counts as loaded and is not fetched
        // again.
        if (myViewModel.books == null) {
            showIndeterminateLoadingDialog()
            lifecycleScope.launch {
                myViewModel.books = database.helper.getLastReadBooks(databaseFilter, Int.MAX_VALUE)
                // The whole list changes from null to a result at once, so the entire data set is
                // invalidated rather than individual rows.
                adapter.notifyDataSetChanged()
                hideIndeterminateLoadingDialog()
            }
        }
    }

    fun getToolbarTitle(): String {
        return "Most recently read books"
    }

    private val adapter : RecyclerView.Adapter<BookCellViewHolder> = object : RecyclerView.Adapter<BookCellViewHolder>() {

        override fun getItemCount(): Int {
            return myViewModel.books?.size ?: 0
        }

        override fun onBindViewHolder(holder: BookCellViewHolder, position: Int) {
            myViewModel.books?.get(position)?.let {
                // Only the first read event is used; a book without read events gets "N/A" and an
                // empty read-by string.
                val editReadEvent: EditReadEvent? = it.readEvents.firstOrNull()
                // A book counts as finished only when endDateYear is above zero, so year 0 gives
                // "N/A" even if a month or day is set.
                val finishedString = if ((editReadEvent?.endDateYear ?: 0) > 0) {
                    "Finished: " + CLZStringUtils.localizedDate(editReadEvent?.endDateYear ?: 0, editReadEvent?.endDateMonth ?: 0, editReadEvent?.endDateDay ?: 0, true)
                } else {
                    "N/A"
                }

                val readByString = if (!editReadEvent?.readBy.isNullOrEmpty()) {
                    editReadEvent?.readBy
                } else {
                    ""
                }

                // position + 1 turns the zero-based adapter position into a 1-based rank, so the
                // first row shows 1.
                holder.bind(position + 1, it.title, it.commaSeparatedAuthorDisplayNames, readByString.orEmpty(), it.displayImagePath, finishedString)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookCellViewHolder {
            return BookCellViewHolder.getNewBookCellViewHolder(this@LastReadStatisticsActivity, parent)
        }
    }
}
