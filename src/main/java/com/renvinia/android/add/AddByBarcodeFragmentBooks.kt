/*
 * Runs the book version of the add-by-barcode screen. It accepts ISBN-10 or ISBN-13 codes, builds
 * book searches from the regions and currency in BookPrefs, and treats a code as already queued
 * when it matches a queued search, one of its results, or the ISBN-13 form of an ISBN-10. It
 * launches MissingBarcodeActivityBooks for a search and sends the returned result either into the
 * barcode queue or to a single-result view. It also slides a custom ISBN keyboard in and out of
 * keyboardContainerFrameLayout. The keyboard listener and popBackStack share currentIsbnKeyboard,
 * and onViewCreated records the system-bar insets that pad the keyboard. onCreate must run before
 * any search is created or launched, because that is where prefs and the launcher are set.
 */
package com.renvinia.android.add

import android.animation.Animator
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout
import androidx.activity.BackEventCompat
import androidx.activity.result.ActivityResultLauncher
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.CoreSearch
import com.renvinia.android.CoreSearchBooks
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.showSafely
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.iap.IapHelperBooks
import com.renvinia.android.search.CoreSearchParametersBase
import com.renvinia.android.search.CoreSearchParametersSearchBook
import com.renvinia.android.util.BarcodeScanMode
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.getBarcodeScanMode
import com.renvinia.android.util.setBarcodeScanMode
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import org.apache.commons.validator.routines.ISBNValidator

class AddByBarcodeFragmentBooks : AddByBarcodeFragment<CoreSearchBooks>() {

    private lateinit var prefs: BookPrefs
    private lateinit var missingBarcodeActivityLauncher: ActivityResultLauncher<MissingBarcodeActivityBooks.MissingBarcodeActivityBooksInput>

    /**
     * Set just before the launch and cleared in the result callback, so a second submit screen
     * cannot be launched while one is open.
     */
    private var isActivityResultLauncherPending = false
    /**
     * Nothing in this class assigns it, so getShouldShowKeyboardOnManualInputSwitch always returns
     * false.
     */
    private var shouldShowKeyboardOnManualInputSwitch = false
    /**
     * Stays null until the first insets pass, and until then the keyboard gets a bottom padding of
     * 0.
     */
    private var systemBarsInsets: Insets? = null
    /**
     * While this is non-null, popBackStack handles the back press itself instead of popping.
     */
    private var currentIsbnKeyboard: BarcodeInputKeyboardView? = null

    private val sheetSharedViewModel: BookDetailBottomSheet.SharedViewModel by activityViewModels()

    private val barcodeManualInputFragmentKeyboardListener: BarcodeManualInputFragmentBooks.KeyboardListener =
        object : BarcodeManualInputFragmentBooks.KeyboardListener {

            // Clears the field before animating, so a repeat call does nothing and back handling
            // returns to normal at once. The view slides down by its own height while fading out,
            // and it is detached only when the animation ends.
            override fun removeKeyboard() {
                currentIsbnKeyboard?.let { keyboard ->
                    currentIsbnKeyboard = null
                    // Starts from a fully visible, unshifted state in case a show animation on the
                    // same view was still running.
                    keyboard.translationY = 0f
                    keyboard.alpha = 1f
                    keyboard.animate()
                        .alpha(0f)
                        .translationY(keyboard.measuredHeight.toFloat())
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {}

                            // The view is detached here rather than before the animation, so the
                            // slide-out stays visible.
                            override fun onAnimationEnd(animation: Animator) {
                                keyboard.removeFromParent()
                            }

                            override fun onAnimationCancel(animation: Animator) {}
                            override fun onAnimationRepeat(animation: Animator) {}
                        })
                        .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())
                }
            }

            override fun showKeyboard(view: BarcodeInputKeyboardView) {
                val isbnKeyboard = view.findViewById<View>(R.id.isbnKeyboard)!!
                // Keeps the keys above the navigation bar by padding the bottom by the system-bar
                // inset.
                isbnKeyboard.setPadding(
                    isbnKeyboard.paddingLeft,
                    isbnKeyboard.paddingTop,
                    isbnKeyboard.paddingRight,
                    systemBarsInsets?.bottom ?: 0,
                )

                // A keyboard that is already shown is dropped at once, with no animation, before
                // the new one is added.
                currentIsbnKeyboard?.removeFromParent()
                // Measures the view before layout so its height is known. For example, a measured
                // height of 600 px starts the view at translationY 600, just below the container,
                // and it slides up to 0.
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                )

                val initialTranslate = view.measuredHeight.toFloat()
                val container = keyboardContainerFrameLayout
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                )
                view.elevation = CLZUtils.convertDpToPixel(8f)
                view.layoutParams = layoutParams
                container.addView(view)

                // Starts transparent and off-screen, then fades in while sliding up.
                view.alpha = 0f
                view.translationY = initialTranslate
                view.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setListener(null)
                    .setDuration(resources.getInteger(android.R.integer.config_shortAnimTime).toLong())

                // Recorded after the view is added, so removeKeyboard and popBackStack see it from
                // here on.
                currentIsbnKeyboard = view
            }
        }

    private val barcodeScanClass: Class<BarcodeScanFragmentBook> = BarcodeScanFragmentBook::class.java

    /**
     * While a keyboard is shown, the back press is consumed: focus is cleared from the manual
     * entry and true is returned, so nothing is popped.
     */
    override fun popBackStack(): Boolean {
        return if (currentIsbnKeyboard != null) {
            manualEntryFragment.clearFocus()
            true
        } else {
            super.popBackStack()
        }
    }

    override fun getNewSearchResultsFragment(): SingleBarcodeResultsFragment {
        return SingleBarcodeSearchResultsFragmentBook()
    }

    override fun getNewCoreSearchFragment(): AddAutoBarcodeQueueInterface {
        return CoreSearchFragmentBooks()
    }

    override fun getNewManualInputFragment(): BarcodeManualInputFragment {
        val fragment = BarcodeManualInputFragmentBooks()
        // Each new manual input fragment gets this fragment's listener, so the keyboard it asks
        // for is placed in this screen's container.
        fragment.keyboardListener = barcodeManualInputFragmentKeyboardListener
        return fragment
    }

    override fun getShouldShowKeyboardOnManualInputSwitch(): Boolean {
        return shouldShowKeyboardOnManualInputSwitch
    }

    override fun getBarcodeScanClass(): Class<BarcodeScanFragmentBook> {
        return barcodeScanClass
    }

    override fun onBackStackChangeStarted(fragment: Fragment, pop: Boolean) {}

    fun onBackStackChangeProgressed(compat: BackEventCompat) {}

    fun onBackStackChangeCancelled() {}

    override fun onBackStackChangeCommitted(fragment: Fragment, pop: Boolean) {}

    override fun onboardingTextForTab(tab: SubTab): CharSequence {
        return when (tab) {
            SubTab.SCAN -> "Point your camera at the\n barcode or ISBN number"
            SubTab.MANUAL -> SpannableStringBuilder().apply {
                append("Type an ISBN\n")
                val span = RelativeSizeSpan(0.75F)
                // Records the start before the second append, so the 75% size span covers only the
                // parenthesized line.
                val start = length
                append("(or connect an external barcode scanner )")
                setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    override fun getInstructionTextForTab(tab: SubTab): String {
        return when (tab) {
            SubTab.SCAN -> "Point the camera at the barcode or ISBN number"
            SubTab.MANUAL -> "Type an ISBN or connect an external barcode scanner"
        }
    }

    override fun getTabTitleForTab(tab: SubTab): String {
        return when (tab) {
            SubTab.SCAN -> "Scan ISBN"
            SubTab.MANUAL -> "Type ISBN"
        }
    }

    override fun getAddTabTitle(): String = "ISBN"

    override fun getAddSearchResultsServiceOptions(): AddSearchResultsServiceOptions {
        return AddSearchResultsServiceOptions()
    }

    override fun setBarcodeScanMode(mode: BarcodeScanMode) {
        prefs.setBarcodeScanMode(mode)
    }

    override fun getBarcodeScanMode(): BarcodeScanMode {
        return prefs.getBarcodeScanMode()
    }

    /**
     * Returns true when the text is a valid ISBN-10 or a valid ISBN-13, and false for any other
     * text.
     */
    override fun isValidBarcodeForSearch(value: String): Boolean {
        val validator = ISBNValidator.getInstance()
        return validator.isValidISBN10(value) || validator.isValidISBN13(value)
    }

    /**
     * First pass: an exact match against each queued search's own ISBN or against the ISBN of any
     * of its book results.
     */
    override fun doesBarcodeSearchExist(searchQueue: List<CoreSearchBooks>, value: String): Boolean {
        for (element in searchQueue) {
            if (value == element.isbn) return true
            for (result in element.coreSearchResults) {
                if (result is CoreSearchResultBooks) {
                    if (value == result.isbn) return true
                }
            }
        }

        // An ISBN-10 may already be queued under its ISBN-13 form
        if (value.length == 10) {
            // Only 10-character input is converted. For example, 0306406152 becomes 9780306406157
            // and the queue is scanned again. An ISBN-13 input is never converted back to 10
            // digits.
            val isbn13 = ISBNValidator.getInstance().convertToISBN13(value)

            for (element in searchQueue) {
                if (isbn13 == element.isbn) return true
                for (result in element.coreSearchResults) {
                    if (result is CoreSearchResultBooks && isbn13 == result.isbn) return true
                }
            }
        }
        return false
    }

    /**
     * Unlike doesBarcodeSearchExist, this matches only the search's own ISBN, exactly, and ignores
     * results and the other ISBN form.
     */
    override fun getSearchForBarcode(searchQueue: List<CoreSearchBooks>, value: String): CoreSearch? {
        return searchQueue.firstOrNull { value == it.isbn }
    }

    override fun showSubmitBarcodeScreen(search: CoreSearchBooks) {
        // Returns without effect while a launch is pending or when the search has no ISBN.
        if (isActivityResultLauncherPending) {
            return
        }

        val barcode = search.isbn
        if (barcode.isNullOrEmpty()) {
            return
        }

        // Stored before the launch so the result callback knows which search the returned result
        // belongs to. Scanning is stopped while the other screen is open.
        currentMissingBarcodeSearch = search
        barcodeScanFragment.stopScanning()
        isActivityResultLauncherPending = true

        missingBarcodeActivityLauncher.launch(
            MissingBarcodeActivityBooks.MissingBarcodeActivityBooksInput(barcode),
        )
    }

    override fun showErrorMessageForInvalidBarcode(value: String) {
        // no-op
    }

    override fun handleErrorResponse(search: CoreSearch, clzResponse: CLZResponse): Boolean {
        return false
    }

    /**
     * Without a context, this returns a bare search with no ISBN or parameters.
     */
    override fun createSearch(value: String): CoreSearchBooks {
        val ctx = context ?: return CoreSearchBooks()
        return CoreSearchBooks().also { search ->
            search.isbn = value
            // The search carries the scanned value plus the primary and secondary regions and the
            // currency read from prefs when the search is created.
            search.coreSearchParameters = CoreSearchParametersSearchBook(
                CoreSearchParametersBase(ctx, iapHelper, prefs),
                null,
                value,
                null,
                prefs.getPrimaryBookRegion().getCode(),
                prefs.getSecondaryBookRegion().getCode(),
                prefs.currentClzCurrency,
            )
        }
    }

    override fun shouldAddSearchResultsFromCoreFragment(
        fragment: CoreFragment<*>,
        searchResults: List<CoreSearchResult>,
        status: CollectionStatus,
    ) {
        addTabListener?.shouldAddSearchResults(
            searchResults,
            status,
            AddSearchResultsServiceOptions(),
        )
    }

    override fun showDetailSheetForSearchResult(result: CoreSearchResult) {
        // The sheet reads its input from the activity-scoped shared view model, so the input is
        // set before the sheet is shown. A result that is not a CoreSearchResultBooks makes this
        // cast throw.
        sheetSharedViewModel.setInput(result as CoreSearchResultBooks)
        val sheet = BookDetailBottomSheet()
        sheet.showSafely(childFragmentManager, "SearchResultBottomSheetFragment")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = CLZApplicationBooks.getInstance().prefs

        // Registered in onCreate, as registerForActivityResult must run before the fragment
        // starts. The callback clears the pending flag and calls willBecomeActive whether or not a
        // result came back.
        missingBarcodeActivityLauncher = registerForActivityResult(
            MissingBarcodeActivityBooks.Contract(),
        ) { result ->
            isActivityResultLauncherPending = false
            willBecomeActive()

            // Acts only when a search is pending and the activity returned a search result. The
            // result is marked selected and tied to the search that started it.
            currentMissingBarcodeSearch?.let { search ->
                result?.searchResult?.let { searchResult ->
                    searchResult.isSelected = true
                    searchResult.setOverrideBarcodeWithSearch(search)

                    // In queue mode, the result is added to the search, the list is redrawn and
                    // the queue is saved. Otherwise the result is shown alone under the search's
                    // ISBN.
                    if (shouldUseTheBarcodeQueue()) {
                        search.coreSearchResults.add(searchResult)
                        coreSearchFragment.reloadList()
                        saveQueue()
                    } else {
                        showSingleBarcodeSearchResult(
                            listOf(searchResult),
                            (search as CoreSearchBooks?)?.isbn.orEmpty(),
                        )
                    }
                    // Cleared only after a result is handled. When the activity returns none, the
                    // pending search is kept.
                    currentMissingBarcodeSearch = null
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only stores the system-bar insets for the keyboard padding and does not apply padding
        // here.
        view.doOnApplyWindowInsetsPadding { v, insets, padding ->
            systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        }
        // contentIfNotHandled passes each add event from the sheet on at most once, even if the
        // observer attaches again.
        sheetSharedViewModel.addEvent.observe(viewLifecycleOwner) {
            it.contentIfNotHandled?.let { event ->
                addTabListener?.shouldAddSearchResults(
                    event.results,
                    event.status,
                    AddSearchResultsServiceOptions(),
                )
            }
        }
    }
}
