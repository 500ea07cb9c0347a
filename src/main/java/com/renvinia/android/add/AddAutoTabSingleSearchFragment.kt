package com.renvinia.android.add

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvinia.android.CLZApplication
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.edit.EditPrefillValues
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.PopUpDialogFragment
import com.renvinia.android.util.OnEditorSearchActionListener

/**
 * Base for an add tab with one search box and one list of results of type SR. The subclass runs the
 * search, stores the results in mCurrentCoreSearchResults and calls reloadCurrentCoreSearchResults;
 * this class shows them in coreSearchResultsFragment, with a trailing "can't find" row that opens
 * the manual add screen.
 */
abstract class AddAutoTabSingleSearchFragment<SR : CoreSearchResult> :
    AddAutoTabFragment(),
    CoreSearchResultsFragment.CoreSearchResultsFragmentListener,
    CoreFragment.CoreFragmentListener
{
    /**
     * The results of the last search, in the order shown.
     */
    var mCurrentCoreSearchResults: List<CoreSearchResult> = ArrayList()

    abstract val coreSearchResultsFragment: CoreSearchResultsFragment<SR>

    abstract val primarySearchBox: EditText?

    abstract fun getEditPrefillValues(): EditPrefillValues

    abstract fun didEnterActionOnEditText(text: EditText?)

    abstract fun loadSearchResultInDetailsFragment(result: CoreSearchResult?)

    abstract fun showDetailsFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The results fragment may be a restored instance, so the listeners are set on every view
        // creation.
        coreSearchResultsFragment.listener = this
        coreSearchResultsFragment.setCoreFragmentListener(this)
    }

    /**
     * Only a search action or Enter with text in the box reaches didEnterActionOnEditText.
     */
    fun attachEnterActionToTextView(editText: EditText?) {
        editText?.setOnEditorActionListener(object : OnEditorSearchActionListener() {
            override fun onEditorSearch(textView: TextView) {
                didEnterActionOnEditText(editText)
            }
        })
    }

    fun hideKeyboard() {
        val activity = activity ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(activity.findViewById<View>(android.R.id.content)?.windowToken, 0)
    }

    private fun showKeyboardOnPrimarySearchBox() {
        val searchBox = primarySearchBox ?: return
        searchBox.requestFocus()
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.showSoftInput(searchBox, 0)
    }

    /**
     * Looks up again which results are already in the current collection, so the list shows their
     * status.
     */
    fun analyzeSearchResults(results: List<CoreSearchResult>) {
        val app = CLZApplication.instance
        val collectionHash = app.prefs.currentCollectionHash ?: ""
        for (result in results) {
            result.clearExistStatus()
            result.updateAllExistInformation(app.database, false, collectionHash)
        }
    }

    /**
     * Shows mCurrentCoreSearchResults from the top, followed by the "can't find" row.
     */
    @Suppress("UNCHECKED_CAST")
    fun reloadCurrentCoreSearchResults() {
        coreSearchResultsFragment.setCoreItems(mCurrentCoreSearchResults as List<SR>, true)
        coreSearchResultsFragment.clearSelection()
        coreSearchResultsFragment.scrollToTop()
    }

    //-------------------------------------------------------------------------
    // AddTab
    //-------------------------------------------------------------------------

    override fun getFragment(): Fragment = this

    override fun isInActionMode(): Boolean = false

    override fun getNumberOfUnsavedBarcodeResults(): Int = 0

    override fun isLoading(): Boolean = false

    override fun willBecomeActive() {
        showKeyboardOnPrimarySearchBox()
        addTabListener?.didChangeSelection(this)
    }

    override fun willBecomeInactive() {
        primarySearchBox?.clearFocus()
    }

    override fun clearSearchAndFocusKeyboard() {
        primarySearchBox?.setText("")
        showKeyboardOnPrimarySearchBox()
    }

    override fun activityAddedSearchResults(aoResults: List<*>?) {
        // Added results are deselected, and the list is redrawn with their new status.
        aoResults?.forEach { (it as? CoreSearchResult)?.isSelected = false }
        dismissDetailSheet()

        if (isAdded && mCurrentCoreSearchResults.isNotEmpty()) {
            analyzeSearchResults(mCurrentCoreSearchResults)
            reloadCurrentCoreSearchResults()
        }

        addTabListener?.didChangeSelection(this)
    }

    //-------------------------------------------------------------------------
    // CoreSearchResultsFragmentListener
    //-------------------------------------------------------------------------

    override fun didChangeSelection(fragment: CoreSearchResultsFragment<*>?) {
        addTabListener?.didChangeSelection(this)
    }

    override fun didSelectSearchResult(fragment: CoreSearchResultsFragment<*>?, result: CoreSearchResult) {
        loadSearchResultInDetailsFragment(result)
        showDetailsFragment()
    }

    override fun didSelectCantFind(fragment: CoreSearchResultsFragment<*>?) {
        addTabListener?.showAddManually(getEditPrefillValues())
    }

    override fun shouldShowLoadingScreen(fragment: CoreSearchResultsFragment<*>?) {
        addTabListener?.shouldShowLoading()
    }

    override fun shouldHideLoadingScreen(fragment: CoreSearchResultsFragment<*>?) {
        addTabListener?.shouldHideLoading()
    }

    override fun shouldShowFullCover(fragment: CoreSearchResultsFragment<*>?, urlString: String, fromView: View) {
        addTabListener?.shouldShowFullCover(this, urlString, fromView)
    }

    //-------------------------------------------------------------------------
    // CoreFragmentListener
    //-------------------------------------------------------------------------

    override fun coreFragmentDidStartScrolling(coreFragment: CoreFragment<*>?) {
        hideKeyboard()
    }

    override fun shouldShowAddAutoCollectionStatusDialogFragment(v: View) {
        addTabListener?.shouldShowAddAutoCollectionStatusDialogFragment(v)
    }

    override fun shouldAddSearchResultsFromCoreFragment(
        coreFragment: CoreFragment<*>?,
        coreSearchResults: List<CoreSearchResult>,
        collectionStatus: CollectionStatus,
    ) {
        shouldAddSearchResults(coreSearchResults, collectionStatus, getAddSearchResultsOptions(coreSearchResults))
    }

    override fun settingsButtonPushed(view: View) {
        val settingsPopup = PrefillSettingsFragment().apply {
            setPosition(PopUpDialogFragment.Position.TOP_LEFT)
            setSource(view)
        }
        settingsPopup.show(childFragmentManager, "SettingsFragment")
    }

    companion object {
        /**
         * The text of the box, or null when there is no box or no text.
         */
        @JvmStatic
        fun getString(editText: EditText?): String? {
            return editText?.text?.toString()
        }
    }
}
