/*
 * Searches for books by the author/title text in the search bar and shows the hits in a child
 * results fragment, with a list of suggestions while the user types. onCreate takes the prefs,
 * purchase helper and constants from the application instance, and it finds or creates the results
 * fragment. onViewCreated attaches that fragment under addAutoContent and wires the search bar,
 * suggestion list and dimming view to the instant-search helper. search() builds parameters from
 * the text plus region and currency prefs, runs the query in lifecycleScope and reloads the stored
 * results. A selected result goes into an activity-scoped view model shared with a bottom sheet,
 * and add events from that sheet come back the same way and go to addTabListener.
 */
package com.renvinia.android.add

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.CLZStringUtils
import com.renvinia.android.AppConstantsBooks
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchBooks
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.edit.EditPrefillValuesBooks
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersSearchBook
import com.renvinia.android.search.InstantSearchManagerBooks
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.CLZSnackBar
import com.renvinia.android.util.QueryExecutor
import com.renvinia.javamobile.android.books.R
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch

class AddAutoTitleSearchFragmentBooks : AddAutoTabSingleSearchFragment<CoreSearchResultBooks>() {

    /**
     * Both are set in onCreate, and shouldShowOnboardingView and search() read them, so touching
     * them before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var mBookPrefs: BookPrefs
    lateinit var appConstants: AppConstantsBooks

    private lateinit var iapHelper: IapHelperBooks

    private var mTextInputLayout: TextInputLayout? = null
    private var mSearchBar: EditText? = null

    /**
     * The getter below unwraps this with !!, so reading coreSearchResultsFragment before onCreate
     * has run throws.
     */
    private var mCoreSearchResultsFragmentBooks: CoreSearchResultsFragmentBooks? = null

    /**
     * This is created once per fragment instance, not per view: it is attached in onViewCreated
     * and detached in onDestroyView, so it is reused when the view is recreated.
     */
    private val instantSearchHelper = InstantSearchHelper(InstantSearchManagerBooks())
    override val coreSearchResultsFragment: CoreSearchResultsFragment<CoreSearchResultBooks>
        get() = mCoreSearchResultsFragmentBooks!!

    /**
     * This is scoped to the activity, so the bottom sheet sees the same instance: setInput passes
     * the chosen result in, and addEvent carries add requests back out.
     */
    private val bookSheetSharedViewModel by activityViewModels<BookDetailBottomSheet.SharedViewModel>()

    override fun getLayoutResourceId(): Int = R.layout.add_title_search

    override val primarySearchBox: EditText?
        get() = mSearchBar

    override fun getAddActionForAnalytics(): String = "add_by_title"

    override fun getAddTabTitle(): String = "Author/Title"

    override fun getOnboardingText(): String = "Find your book by\nentering author and title."

    override fun getOnboardingLayoutId(): Int = com.renvinia.R.layout.addauto_onboarding_layout_left_up

    override fun getOnboardingTopMarginDp(): Int = 8

    override fun getOnboardingLeftMarginDp(): Int = 32

    override fun getFragmentForOnboarding(): OnboardingViewAddable? = mCoreSearchResultsFragmentBooks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CLZApplicationBooks.instance.let {
            mBookPrefs = it.prefs
            iapHelper = it.iapHelper
            appConstants = it.appConstants
        }

        // The tag lookup reuses a results fragment that childFragmentManager restored after
        // recreation, so a second one is not created.
        mCoreSearchResultsFragmentBooks =
            childFragmentManager.findFragmentByTag("FRAGMENT_TAG_RESULTS") as CoreSearchResultsFragmentBooks?
                ?: CoreSearchResultsFragmentBooks()
    }

    override fun shouldShowOnboardingView(): Boolean = mBookPrefs.getShouldShowAddAutoOnboardingTitleTab()

    override fun userDidDismissOnboardingView() {
        mBookPrefs.setShouldShowAddAutoOnboardingTitleTab(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        run {
            // The transaction is added only when no fragment holds the tag, and
            // executePendingTransactions runs any commit now instead of on a later pass.
            if(childFragmentManager.findFragmentByTag("FRAGMENT_TAG_RESULTS") == null) {
                val transaction = childFragmentManager.beginTransaction()
                transaction.add(com.renvinia.R.id.addAutoContent, coreSearchResultsFragment, "FRAGMENT_TAG_RESULTS")
                transaction.commit()
            }
            childFragmentManager.executePendingTransactions()
        }

        mTextInputLayout = view.findViewById(R.id.textInputLayout)
        mSearchBar = view.findViewById(R.id.searchBar)

        attachEnterActionToTextView(mSearchBar)
        // The !! requires the layout to contain textInputLayout, or this line throws.
        BarcodeManualInputFragment.addClearEndButton(mTextInputLayout!!)

        // Suggestions while typing: a list under the search bar, over the results, which it dims.
        // A tap on a suggestion searches for its title.
        val suggestionsList = RecyclerView(view.context).apply { layoutManager = LinearLayoutManager(context) }
        val suggestions = MaterialCardView(view.context).apply { addView(suggestionsList) }
        (view as FrameLayout).addView(suggestions, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The results' view joins addAutoContent later; a raised dimming view stays above it.
        val dimmingView = View(view.context).apply { setBackgroundColor(0x66000000); translationZ = 1f }
        // The !! requires addAutoContent in the layout; the dimming view goes into that container,
        // not the root.
        view.findViewById<FrameLayout>(com.renvinia.R.id.addAutoContent)!!.addView(dimmingView)
        // A tapped suggestion writes its title through the helper's no-trigger setter, using ""
        // when the title is null, and then runs the same search as Enter.
        val adapter = InstantSearchAdapterBooks { result ->
            instantSearchHelper.setTextOnSearchBarWithoutChangeTrigger(result.title.orEmpty())
            search()
        }
        suggestionsList.adapter = adapter
        instantSearchHelper.attach(view, mSearchBar, suggestions, adapter, dimmingView)

        // contentIfNotHandled yields the content only once, so an event delivered again to a new
        // observer is not added a second time.
        bookSheetSharedViewModel.addEvent.observe(viewLifecycleOwner) {
            val contents = it.contentIfNotHandled
            if(contents != null) {
                addTabListener?.shouldAddSearchResults(
                    contents.results,
                    contents.status,
                    AddSearchResultsServiceOptions(),
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the helper's link to the dying views is dropped; the helper itself stays for the
        // next onViewCreated.
        instantSearchHelper.detach()

        if(childFragmentManager.findFragmentByTag("FRAGMENT_TAG_RESULTS") == null) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.remove(coreSearchResultsFragment)
            transaction.commit()
        }
        childFragmentManager.executePendingTransactions()
    }

    override fun didSelectSearchResult(
        fragment: CoreSearchResultsFragment<*>?,
        result: CoreSearchResult,
    ) {
        // The cast assumes each result here is a CoreSearchResultBooks; any other type throws
        // ClassCastException.
        showBottomDetailSheetFor(result as CoreSearchResultBooks)
    }

    override fun loadSearchResultInDetailsFragment(result: CoreSearchResult?) {
        //nothing
    }

    override fun didAddManually() {
        //nothing
    }

    override fun showDetailsFragment() {
        //nothing
    }

    /**
     * Pressing Enter runs the same search() as tapping a suggestion.
     */
    override fun didEnterActionOnEditText(text: EditText?) {
        search()
    }

    override fun getAddSearchResultsOptions(list: List<CoreSearchResult>): AddSearchResultsServiceOptions {
        return AddSearchResultsServiceOptions()
    }

    override fun getEditPrefillValues(): EditPrefillValues {
        // Only the middle prefill value is filled, with the current search bar text; the other two
        // are null.
        return EditPrefillValuesBooks(null, AddAutoTabSingleSearchFragment.getString(mSearchBar), null)
    }

    private fun search() {
        // If the fragment is not attached, there is no context and nothing happens, not even the
        // loading indicator.
        val context = context ?: return

        // This holds the search bar's text, which is the search term.
        val boolRefSearch = CLZStringUtils.getEditTextString(mSearchBar)

        val coreSearchParametersBase = CoreSearchParametersBase(context, iapHelper, mBookPrefs)
        // The primary and secondary region codes and the current currency are passed with the
        // text; the two nulls leave those constructor slots empty.
        val s1 = mBookPrefs.getPrimaryBookRegion().code
        val s2 = mBookPrefs.getSecondaryBookRegion().code
        val clzCurrency = mBookPrefs.currentClzCurrency

        val p = CoreSearchParametersSearchBook(coreSearchParametersBase,
                boolRefSearch,
                null,null,
                s1, s2, clzCurrency)

        val bks = CoreSearchBooks().apply { coreSearchParameters = p }

        // These UI steps run at once, before the query starts: suggestions are hidden, loading is
        // shown and the keyboard is closed.
        instantSearchHelper.forceHide()
        mAddTabListener?.shouldShowLoading()
        hideKeyboard()

        // Work in lifecycleScope is cancelled when the fragment is destroyed, so a late response
        // does not touch a dead fragment.
        lifecycleScope.launch {
            val results: ArrayList<CoreSearchResult>
            val response: CLZResponse

            val connectUtilAppName = appConstants.connectUtilAppName
            val urlString = p.searchUrlString
            val xmlQuery = p.xmlQueryString
            val parser = CoreSearch.CoreSearchResponseParser()
            response = QueryExecutor.mangledQuery(context, connectUtilAppName, mBookPrefs, urlString, xmlQuery, parser)
            // A null response body is replaced by an empty string before parsing.
            results = p.parseSearchResultsFromXml(response.result ?: "")

            addTabListener?.didChangeSelection(this@AddAutoTitleSearchFragmentBooks)

            // On error the response is still passed on: the parsed results are stored and reloaded
            // below, and only the snackbar is skipped.
            if(response.isError) handleResponseError(response)

            mAddTabListener?.shouldHideLoading()

            // The results are stored first, then analyzed, then reloaded, so the reload shows this
            // search's list.
            mCurrentCoreSearchResults = results
            analyzeSearchResults(results)
            reloadCurrentCoreSearchResults()

            // The "No results" snackbar shows only for a successful empty search, so an error does
            // not also show it.
            if(!response.isError && results.isEmpty()) {
                CLZSnackBar.showSnackBar(activity, "No results found", Toast.LENGTH_SHORT)
            }
        }

        // This runs right after the coroutine is launched, before the query finishes.
        hideOnboardingView()
    }

    private fun showBottomDetailSheetFor(result: CoreSearchResultBooks) {
        // The input is set before the sheet is shown, so it is already in the shared view model
        // when the sheet opens.
        bookSheetSharedViewModel.setInput(result)

        BookDetailBottomSheet()
            .show(childFragmentManager, "SearchResultBottomSheetFragment")
    }
}
