/*
 * Shows a single book search result in a bottom sheet and sends the user's "add" choice back to
 * the host activity. Both the result and the add request pass through SharedViewModel, which is
 * scoped to the activity. The caller stores the book with setInput before showing the sheet. The
 * sheet reads it when it builds its results and its view, and hosts a BookSearchResultFragment
 * child to render it. An add request is posted as an Event on addEvent for activity-side
 * observers.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commitNow
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvinia.R
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.Event

class BookDetailBottomSheet : SearchResultBottomSheetFragment() {

    /**
     * Assigned in onCreate, either to a restored child or to a new one, so it must not be read
     * before onCreate.
     */
    private lateinit var bookSearchResultFragment: BookSearchResultFragment

    /**
     * Because the model is scoped to the activity, the code that calls setInput and observes
     * addEvent uses this same instance.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    override fun getInitialHeightDp(): Int {
        return 300
    }

    override fun getSearchResults(): List<CoreSearchResult> {
        val searchResult = sharedViewModel.getSearchResult()
        // With no result set, the base class gets an empty list rather than null.
        return if (searchResult != null) {
            listOf(searchResult)
        } else {
            listOf()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the child fragment manager restores the fragment it added before, so it
        // is looked up by tag to avoid adding a second copy.
        val searchResultFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_SEARCH_RESULT)
        if (searchResultFragment != null && searchResultFragment is BookSearchResultFragment) {
            bookSearchResultFragment = searchResultFragment
        } else {
            bookSearchResultFragment = BookSearchResultFragment()
            // commitNow attaches the child synchronously, so it exists before setListener below
            // and before onViewCreated pushes the result.
            childFragmentManager.commitNow {
                add(R.id.searchResultFrameLayout, bookSearchResultFragment, FRAGMENT_TAG_SEARCH_RESULT)
            }
        }

        // The listener is set on both paths, including a restored child, so the child always
        // reports to this sheet instance.
        bookSearchResultFragment.setListener(searchResultFragmentListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The result may still be null here; it is read from the view model on each view creation.
        bookSearchResultFragment.setSearchResult(sharedViewModel.getSearchResult())
        setSheetTitle("Your book:")
    }

    companion object {
        private const val FRAGMENT_TAG_SEARCH_RESULT = "FRAGMENT_TAG_SEARCH_RESULT"
    }

    /**
     * Add requests go through the shared view model rather than a direct callback, so activity
     * observers of addEvent receive them.
     */
    override fun requestAdd(searchResults: List<CoreSearchResult>, status: CollectionStatus) {
        sharedViewModel.requestAdd(searchResults, status)
    }

    data class AddActionEvent(val results: List<CoreSearchResult>, val status: CollectionStatus)

    class SharedViewModel : ViewModel() {

        private var searchResult: CoreSearchResultBooks? = null

        private val _addEvent = MutableLiveData<Event<AddActionEvent>>()
        val addEvent: LiveData<Event<AddActionEvent>> = _addEvent

        fun setInput(searchResult: CoreSearchResultBooks?) {
            this.searchResult = searchResult
        }

        fun getSearchResult(): CoreSearchResultBooks? {
            return searchResult
        }

        fun requestAdd(results: List<CoreSearchResult>, status: CollectionStatus) {
            // Assigns through setValue, so it must run on the main thread, and each call replaces
            // the previously held event.
            _addEvent.value = Event(AddActionEvent(results, status))
        }

    }
}
