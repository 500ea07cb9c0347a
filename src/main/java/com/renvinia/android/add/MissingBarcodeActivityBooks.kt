/*
 * Collects author, title, publisher and publication year for a book whose ISBN was not found, then
 * lets the user pick a cover, confirm, and submit the data as XML to a remote endpoint. onCreate
 * builds the form in code. Next packs the values into MissingBarcodeInfo and pushes
 * PickMediaCoverFragment, whose listener opens ConfirmSubmitBottomSheet, whose listener calls
 * doSubmit. A successful submit turns the response into a CoreSearchResultBooks, stores it in the
 * shared MissingBarcodeResultBooks.result and finishes, and Contract.parseResult reads that holder
 * rather than the result intent. The two lookup fields route picker results back through nullable
 * "pick for" fields that are set just before a picker launches.
 */
package com.renvinia.android.add

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.XMLStringBuilder
import com.renvinia.android.AnalyticsHelper
import com.renvinia.android.AppConstants
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.activity.DialogWhenLargeActivity
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditTextField
import com.renvinia.android.edit.getStandardMarginParams
import com.renvinia.android.edit.setMarginsDp
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivityInput
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput
import com.renvinia.android.picklists.PickListInfoProviderBooks
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.ContextUtils
import com.renvinia.android.util.InitialPadding
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.XMLQueryBuilder
import com.renvinia.android.util.doOnApplyWindowInsetsPadding
import com.ximpleware.NavException
import com.ximpleware.VTDNav

import kotlinx.coroutines.launch

class MissingBarcodeActivityBooks : DialogWhenLargeActivity() {

    data class MissingBarcodeActivityBooksInput(val barcode: String)
    /**
     * searchResult is null when the activity closes without a successful submit, because the
     * shared holder is then still null.
     */
    data class MissingBarcodeActivityBooksOutput(val searchResult: CoreSearchResultBooks?)

    /**
     * Launches the activity with the barcode as an intent extra; the result comes back through the
     * shared holder, not the returned Intent.
     */
    class Contract : ActivityResultContract<MissingBarcodeActivityBooksInput, MissingBarcodeActivityBooksOutput?>() {

        override fun createIntent(context: Context, input: MissingBarcodeActivityBooksInput): Intent {
            val intent = Intent(context, MissingBarcodeActivityBooks::class.java)
            intent.putExtra(INTENT_EXTRA_BARCODE, input.barcode)
            return intent
        }

        /**
         * resultCode and intent are ignored, so a cancelled run and a submitted run are told apart
         * only by whether the holder was set.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): MissingBarcodeActivityBooksOutput {
            // The submitted result is handed over through MissingBarcodeResultBooks and consumed once
            val output = MissingBarcodeActivityBooksOutput(MissingBarcodeResultBooks.result)
            // Clearing the holder keeps a later cancelled launch from returning the previous
            // submission again.
            MissingBarcodeResultBooks.result = null
            return output
        }
    }

    companion object {
        private const val INTENT_EXTRA_BARCODE = "INTENT_EXTRA_STRING_BARCODE"
        private const val SUBMIT_URL = "https://core.example/xml/books/missing.php"

        const val RESULT_ADDED_COLLECTIBLE_ID = "RESULT_ADDED_COLLECTIBLE_ID"
        const val RESULT_ADDED_TO_WISHLIST = "RESULT_ADDED_TO_WISHLIST"
        const val RESULT_SUBMITTED_BARCODE = "RESULT_SUBMITTED_BARCODE"
    }

    private lateinit var missingBarcodeContentView: FrameLayout

    private lateinit var authorEdit: EditMultipleLookUpItem
    private lateinit var titleEdit: EditTextField
    private lateinit var publisherEdit: EditLookUpItem
    private lateinit var publicationYearEdit: EditNumberField

    private lateinit var notRecognizedTextView: TextView
    private lateinit var toAddTextView: TextView
    private lateinit var nextButton: Button
    private lateinit var pleaseNoteTextView: TextView

    private lateinit var missingBarcode: String
    private lateinit var inputMethodManager: InputMethodManager
    private lateinit var prefs: BookPrefs


    /**
     * The multi-value field waiting for a picker result; set in onAddChipClicked just before
     * launching and cleared in the callback.
     */
    private var multiLookUpItemToPickFor: EditMultipleLookUpItem? = null
    /**
     * The single-value field waiting for a picker result; set in onLookUpItemFieldClicked and
     * cleared in the callback.
     */
    private var singleLookUpItemToPickFor: EditLookUpItem? = null


    private lateinit var appConstants: AppConstants

    /**
     * A null item means the picker was cancelled, so the field keeps its value, but the pending
     * target is still cleared.
     */
    private val singleLookUpItemPickerActivityResultLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { lookUpItem: ILookupItem? ->
        if (lookUpItem != null) {
            singleLookUpItemToPickFor?.value = lookUpItem.displayName
        }
        singleLookUpItemToPickFor = null
    }

    private val multipleLookUpItemPickerActivityResultLauncher = registerForActivityResult(MultipleLookUpItemPickerActivity.Contract()) { lookUpItems: List<ILookupItem>? ->
        if (lookUpItems != null) {
            // Items with a null or empty displayName are dropped, so names ["A", "", null] become
            // ["A"]; the field's values are replaced, not appended to.
            multiLookUpItemToPickFor?.setValues(lookUpItems.mapNotNull { item -> item.displayName?.takeIf { it.isNotEmpty() } })
        }
        multiLookUpItemToPickFor = null
    }

    /**
     * Adds the system bar top inset to the padding captured before any insets, so repeated inset
     * passes do not pile up. For example, 8 px initial padding and a 24 px status bar give 32 px.
     */
    private fun onCreateInsetsTop(view: View, insetsCompat: WindowInsetsCompat, padding: InitialPadding) {
        val insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(view.paddingLeft, padding.top + insets.top, view.paddingRight, view.paddingBottom)
    }

    /**
     * Same as the top handler, but for the bottom inset, which it applies to the scroll view.
     */
    private fun onCreateInsetsBottom(view: View, insetsCompat: WindowInsetsCompat, padding: InitialPadding) {
        val insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding.bottom + insets.bottom)
    }

    /**
     * Clears focus and hides the keyboard before the cover fragment slides in. A null title
     * becomes an empty string, while the other values are passed as the fields return them.
     */
    private fun onCreateNextClicked(view: View) {
        val content = findViewById<View>(android.R.id.content)!!
        content.clearFocus()
        inputMethodManager.hideSoftInputFromWindow(content.windowToken, 0)

        val info = MissingBarcodeInfo(
            titleEdit.value.orEmpty(),
            authorEdit.values,
            publisherEdit.value,
            publicationYearEdit.intValue
        )
        showPickCoverFragment(info)
    }

    override val isDialogActivity: Boolean
        get() = true

    /**
     * In tablet layout the window is resized before the base class attaches it.
     */
    override fun onAttachedToWindow() {
        if (inTabletLayout) {
            setWindowSize()
        }
        super.onAttachedToWindow()
    }

    /**
     * The size is recomputed on rotation or resize, because it depends on the current display
     * metrics.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (inTabletLayout) {
            setWindowSize()
        }
    }

    /**
     * Width is 95% of the screen width, capped at 600 dp converted to pixels; height is 95% of the
     * screen height. For example, a 1000 px wide screen gives 950 px, unless 600 dp converts to
     * fewer pixels, in which case that smaller value is used.
     */
    private fun setWindowSize() {
        val metrics = resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels

        val desiredWidth = CLZUtils.convertDpToPixel(600)
        var computedWidth = (width * 0.95).toInt()
        if (computedWidth > desiredWidth) {
            computedWidth = desiredWidth
        }
        window.setLayout(computedWidth, (height * 0.95).toInt())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // prefs and appConstants must be set before doSubmit runs, because it reads both.
        prefs = CLZApplicationBooks.instance.prefs
        appConstants = CLZApplicationBooks.instance.appConstants

        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        setContentView(com.renvinia.javamobile.android.books.R.layout.activity_missing_barcode_book)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            title = "ISBN not found"
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_clear)
        }

        // A missing extra leaves missingBarcode empty rather than failing, and that empty value is
        // then shown and submitted.
        missingBarcode = intent.extras?.getString(INTENT_EXTRA_BARCODE).orEmpty()

        notRecognizedTextView = findViewById(com.renvinia.javamobile.android.books.R.id.notRecognizedTextView)!!
        toAddTextView = findViewById(com.renvinia.javamobile.android.books.R.id.toAddTextView)!!
        nextButton = findViewById(com.renvinia.javamobile.android.books.R.id.nextButton)!!
        nextButton.setOnClickListener(this::onCreateNextClicked)
        pleaseNoteTextView = findViewById(com.renvinia.javamobile.android.books.R.id.pleaseNoteTextField)!!

        missingBarcodeContentView = findViewById(com.renvinia.javamobile.android.books.R.id.missingBarcodeContentView)!!

        // Each lookup field gets a listener that carries its pick list info, so the picker it
        // opens knows which list to show.
        authorEdit = EditMultipleLookUpItem(
            this, "Author", false, MultipleLookUpItemFieldListener(
                PickListInfoProviderBooks.authorPickListInfo
            )
        )
        titleEdit = EditTextField(this, "Title")
        publisherEdit = EditLookUpItem(
            this, "Publisher", LookUpItemFieldListener(
                PickListInfoProviderBooks.publisherPickListInfo
            )
        )
        publicationYearEdit = EditNumberField(this, "Publication Year")

        val l1 = LinearLayout(this)
        l1.orientation = LinearLayout.VERTICAL
        // Weight 0 with margins 4, 4, 4, 2 dp applies to the author row only; the other rows use
        // the standard margin params.
        var params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT, 0f
        )
        params.setMarginsDp(4,4,4, 2)
        authorEdit.layoutParams = params

        l1.addView(authorEdit)
        l1.addView(titleEdit, getStandardMarginParams())
        l1.addView(publisherEdit, getStandardMarginParams())
        l1.addView(publicationYearEdit, getStandardMarginParams())

        missingBarcodeContentView.addView(l1)

        // Only the barcode is bold. startIndex is the length after "The ISBN ", which is 9, so the
        // span covers 9 up to 9 plus the barcode length.
        val notRecognizedString = SpannableStringBuilder().apply {
            append("The ISBN ")

            var startIndex = length
            append(missingBarcode)
            val boldSpan = StyleSpan(Typeface.BOLD)
            setSpan(boldSpan, startIndex, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            append(" was not found in Core.")
        }
        notRecognizedTextView.text = notRecognizedString
        toAddTextView.text = "To add this book, please enter Author, Title, Publisher and Publication Year."

        pleaseNoteTextView.text = "Please note: this information is also used to improve our Core online book database."

        val coordinatorLayout = findViewById<View>(com.renvinia.javamobile.android.books.R.id.coordinatorLayout)!!
        coordinatorLayout.doOnApplyWindowInsetsPadding(this::onCreateInsetsTop)

        val scrollView = findViewById<ScrollView>(com.renvinia.javamobile.android.books.R.id.scrollView)!!
        // Turning off clipping lets content scroll under the bottom inset padding instead of being
        // cut off at it.
        scrollView.clipToPadding = false
        scrollView.doOnApplyWindowInsetsPadding(this::onCreateInsetsBottom)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button (shown as a clear icon) finishes without setting the holder, so the
        // caller gets a null searchResult.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        AnalyticsHelper.logScreenViewEvent("unrecognized_barcode", MissingBarcodeActivityBooks::class.java)
    }

    /**
     * Tapping an existing row does nothing. Adding opens the multi picker with the current values
     * passed in.
     */
    inner class MultipleLookUpItemFieldListener(val pickListInfo: ManagePickListInfo)
        : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {

        override fun onEditRowClick(lookUpItemField: EditMultipleLookUpItem, clickedIndex: Int) {
        }

        override fun onAddChipClicked(lookUpItemField: EditMultipleLookUpItem) {
            multiLookUpItemToPickFor = lookUpItemField
            multipleLookUpItemPickerActivityResultLauncher.launch(MultipleLookUpItemPickerActivityInput(pickListInfo, null, lookUpItemField.values))
        }
    }

    inner class LookUpItemFieldListener(val pickListInfo: ManagePickListInfo)
        : EditLookUpItem.LookUpItemFieldListener {

        /**
         * Records which field to fill, then opens the single picker with that field's current
         * value.
         */
        override fun onLookUpItemFieldClicked(lookUpItemField: EditLookUpItem) {
            singleLookUpItemToPickFor = lookUpItemField
            singleLookUpItemPickerActivityResultLauncher.launch(SingleLookUpItemPickerActivityInput(pickListInfo, null, lookUpItemField.value))
        }
    }

    /**
     * Bridges PickMediaCoverFragment to this activity: back goes through the back dispatcher,
     * which pops the fragment back stack, and loading calls are forwarded.
     */
    private val pickCoverFragmentListener = object : PickMediaCoverFragment.Listener {
        override fun onBackButtonClicked() {
            onBackPressedDispatcher.onBackPressed()
        }

        override fun showLoading() {
            this@MissingBarcodeActivityBooks.showLoading()
        }

        override fun hideLoading() {
            this@MissingBarcodeActivityBooks.hideLoading()
        }

        override fun showConfirmSheet(missingBarcodeInfo: MissingBarcodeInfo?, findCoverResult: FindCoverResult?) {
            val bottomSheet = ConfirmSubmitBottomSheet().apply {
                // The sheet requires non-null info, so a null here throws.
                preview = missingBarcodeInfo!!
                this.findCoverResult = findCoverResult
                missingBarcode = this@MissingBarcodeActivityBooks.missingBarcode
                listener = confirmSheetListener
            }

            bottomSheet.show(supportFragmentManager, "ConfirmSubmitBottomSheet")
        }
    }


    /**
     * Confirming in the bottom sheet is the only path that reaches doSubmit.
     */
    private val confirmSheetListener = object : ConfirmSubmitBottomSheet.Listener {
        override fun shouldSubmit(info: MissingBarcodeInfo, findCoverResult: FindCoverResult?) {
            doSubmit(info, findCoverResult)
        }
    }

    /**
     * Builds a "missingisbn" query, with app name, app version and device size in its header and
     * the book fields as tagged XML in its data section, then posts it in a coroutine.
     */
    private fun doSubmit(missingBarcodeInfo: MissingBarcodeInfo, findCoverResult: FindCoverResult?) {
        val versionNumber = ContextUtils.threeNumberAppVersionString(this)
        val appName = appConstants.connectUtilAppName
        val device = ContextUtils.getDeviceSizeForContext(this).xmlString
        val xmlQueryBuilder = XMLQueryBuilder(XMLQueryBuilder.XMLQueryBuilderVars("missingisbn",
            appName, versionNumber, device))

        val missingBarcodeXML = XMLStringBuilder()

        missingBarcodeXML.appendWithTagName(missingBarcode, "isbn")
        // Only the first author is submitted, while the returned result joins all authors.
        missingBarcodeXML.appendWithTagName(authorEdit.values.firstOrNull().orEmpty(), "author")
        missingBarcodeXML.appendWithTagName(titleEdit.value, "title")
        missingBarcodeXML.appendWithTagName(publisherEdit.value, "publisher")
        missingBarcodeXML.appendWithTagName(publicationYearEdit.value, "publicationyear")

        val url = findCoverResult?.url
        // The cover URL tag is sent only when a non-empty cover URL was chosen.
        if (!url.isNullOrEmpty()) {
            missingBarcodeXML.appendWithTagName(url, "coverurl")
        }

        xmlQueryBuilder.appendToDataSection(missingBarcodeXML.toString())

        // Loading is shown before the request and hidden once the response arrives, whether it
        // succeeded or failed.
        showLoading()

        lifecycleScope.launch {
            // Runs in lifecycleScope, so if the activity is destroyed first, the coroutine is
            // cancelled and neither hideLoading nor finish runs.
            val response = QueryExecutor.mangledQuery(this@MissingBarcodeActivityBooks, appConstants.connectUtilAppName, prefs, SUBMIT_URL, xmlQueryBuilder.queryString(), CLZResponse.DefaultParser())
            hideLoading()

            when {
                response.isError -> {
                    // On error the activity stays open, so the user can confirm again.
                    ThreeButtonDialogFragment.newInstance("Error", response.responseMessage).show(supportFragmentManager)
                }
                else -> {
                    val coreSearchResult = generateCoreSearchResultWithResponseXML(response.result)
                    // The result is marked selected for whoever reads it from the holder.
                    coreSearchResult.isSelected = true

                    // The chosen cover's URLs replace the result's front cover and thumbnail.
                    if (findCoverResult != null) {
                        coreSearchResult.overrideFrontCover = findCoverResult.url
                        coreSearchResult.overrideThumb = findCoverResult.thumbUrl
                    }
                    // The holder must be set before finish, because parseResult reads it once the
                    // activity closes.
                    MissingBarcodeResultBooks.result = coreSearchResult

                    AnalyticsHelper.logEvent("submit_unrecognized_barcode", null)

                    finish()
                }
            }
        }
    }

    /**
     * Reads the id from data/book/clzbookid in the response. A missing root, a missing element or
     * a NavException leaves the id null, but a result is still built from the form values.
     */
    private fun generateCoreSearchResultWithResponseXML(responseString: String?): CoreSearchResultBooks {
        var collectibleID: String? = null
        val root = VTDHelp.rootBookmarkForXMLString(responseString)
        if (root != null) {
            val nav = VTDHelp.getNavigatorAtBookMark(root)
            try {
                if (nav.toElement(VTDNav.FC, "data")) {
                    if (nav.toElement(VTDNav.FC, "book")) {
                        collectibleID = VTDHelp.textForTag(nav, "clzbookid")
                    }
                }
            } catch (e: NavException) {
                e.printStackTrace()
                collectibleID = null
            }
        }

        val searchResult = CoreSearchResultBooks()
        searchResult.isbn = missingBarcode
        searchResult.id = collectibleID
        // All authors are joined, so ["A", "B"] becomes "A, B".
        searchResult.author = authorEdit.values.joinToString(", ")
        searchResult.title = titleEdit.value
        searchResult.publisher = publisherEdit.value
        searchResult.publicationYear = publicationYearEdit.value
        return searchResult
    }

    private fun showPickCoverFragment(info: MissingBarcodeInfo) {
        // Skips the fragment if the activity is finishing, if state is saved (committing then
        // throws IllegalStateException), or if the fragment is already shown, which stops a double
        // tap from stacking two copies.
        if (isFinishing || supportFragmentManager.isStateSaved || (supportFragmentManager.findFragmentByTag("PickMediaCoverFragment") != null)) return

        val fragment = PickMediaCoverFragment().apply {
            preview = info
            barcode = this@MissingBarcodeActivityBooks.missingBarcode
            listener = pickCoverFragmentListener
        }

        val backStackTransaction = supportFragmentManager.beginTransaction()
        // Putting the fragment on the back stack lets back pop it and return to the form with its
        // values intact.
        backStackTransaction.addToBackStack(null)
        backStackTransaction.setCustomAnimations(
            R.anim.push_left_in,
            R.anim.push_left_out,
            R.anim.push_right_in,
            R.anim.push_right_out
        )
        backStackTransaction.add(
            com.renvinia.javamobile.android.books.R.id.fragmentHostFrameLayout, fragment, "PickMediaCoverFragment"
        )
        backStackTransaction.commit()
        // Running pending transactions at once makes the tag check above see the fragment on a
        // quick second tap.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * Public so the cover fragment listener can forward loading requests to the activity's
     * indeterminate dialog.
     */
    fun showLoading() {
        showIndeterminateLoadingDialog()
    }

    fun hideLoading() {
        hideIndeterminateLoadingDialog()
    }

}
