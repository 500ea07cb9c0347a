/*
 * Collects author, title, publisher and publication year for an ISBN that a lookup did not
 * recognize, posts them as an XML query, and on success hands a selected search result back
 * through MissingBarcodeResultBooks before closing the host activity. onViewCreated builds the
 * form in code and reads barcode for the heading text, so barcode has to be set before the view is
 * created. The author and publisher fields open picker activities through result launchers, and a
 * pair of nullable fields remembers which field asked so the result can be routed back to it.
 * submitData builds and sends the request, and its callback turns the response into a
 * CoreSearchResultBooks.
 */
package com.renvinia.android.add

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.R
import com.renvinia.XMLStringBuilder
import com.renvinia.android.AppConstants
import com.renvinia.android.BookPrefs
import com.renvinia.android.CoreSearchResult
import com.renvinia.android.CoreSearchResultBooks
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditTextField
import com.renvinia.android.edit.setMarginsDp
import com.renvinia.android.edit.getStandardMarginParams
import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.fragment.RoboORMSherlockFragment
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
import com.renvinia.android.util.QueryExecutor
import com.renvinia.android.util.VTDHelp
import com.renvinia.android.util.XMLQueryBuilder
import com.google.inject.Inject
import com.google.inject.Injector
import com.ximpleware.BookMark
import com.ximpleware.NavException
import com.ximpleware.VTDNav

class MissingBarcodeFragmentBooks: RoboORMSherlockFragment() {

    @Inject private lateinit var appConstants: AppConstants
    @Inject private lateinit var injector: Injector
    @Inject private lateinit var prefs: BookPrefs
    private lateinit var notRecognizedTextView: TextView
    private lateinit var toAddTextView: TextView
    private lateinit var addButton: Button
    private lateinit var cancelButton: Button
    private lateinit var pleaseNoteTextView: TextView
    private lateinit var missingBarcodeContentView: FrameLayout
    private lateinit var authorEdit: EditMultipleLookUpItem
    private lateinit var titleEdit: EditTextField
    private lateinit var publisherEdit: EditLookUpItem
    private lateinit var publicationYearEdit: EditNumberField
    /**
     * Each holds the field that launched its picker and is cleared when the result arrives, so a
     * result that arrives with no pending field is dropped.
     */
    private var singleLookUpItemToPickFor: EditLookUpItem? = null
    private var multiLookUpItemToPickFor: EditMultipleLookUpItem? = null
    /**
     * Registering in a property initializer keeps the launcher registered before the fragment is
     * created, as registerForActivityResult requires. A null output leaves the field's value as it
     * was, but the pending target is still cleared.
     */
    private val singleLookUpItemPickerActivityResultLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { output: ILookupItem? ->
        if (output != null) singleLookUpItemToPickFor?.value = output.displayName
        singleLookUpItemToPickFor = null
    }
    /**
     * Only LookUpItem entries survive filterIsInstance, and their display strings replace the
     * field's whole value list rather than being appended to it.
     */
    private val multipleLookUpItemPickerActivityResultLauncher = registerForActivityResult(MultipleLookUpItemPickerActivity.Contract()) { list: List<ILookupItem>? ->
        if (list != null) multiLookUpItemToPickFor?.setValues(LookUpItem.getDisplayStringList(list.filterIsInstance<LookUpItem>()))
        multiLookUpItemToPickFor = null
    }

    /**
     * Read in onViewCreated and submitData; with the default value the heading reads "ISBN  was
     * not recognized".
     */
    var barcode: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_missing_barcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        notRecognizedTextView = view.findViewById(com.renvinia.javamobile.android.books.R.id.notRecognizedTextView)!!
        toAddTextView = view.findViewById(com.renvinia.javamobile.android.books.R.id.toAddTextView)!!
        addButton = view.findViewById(com.renvinia.javamobile.android.books.R.id.addButton)!!
        cancelButton = view.findViewById(com.renvinia.javamobile.android.books.R.id.cancelButton)!!
        pleaseNoteTextView = view.findViewById(R.id.pleaseNoteTextField)!!

        addButton.setOnClickListener{ submitData() }
        cancelButton.setOnClickListener{ (activity as? MissingBarcodeActivityBooks)?.finish() }

        missingBarcodeContentView = view.findViewById(R.id.missingBarcodeContentView)!!

        val context: Context = view.context

        // The same variable is reassigned to the publisher pick list below, but each listener
        // captures the value it was given at construction.
        var pickListInfo = PickListInfoProviderBooks.authorPickListInfo
        val authorEditFieldListener: EditMultipleLookUpItem.MultipleLookUpItemFieldListener = MultipleLookUpItemFieldListener(pickListInfo)
        authorEdit = EditMultipleLookUpItem(context, "Author", false, authorEditFieldListener)

        titleEdit = EditTextField(context, "Title")

        pickListInfo = PickListInfoProviderBooks.publisherPickListInfo
        val publisherEditFieldListener: EditLookUpItem.LookUpItemFieldListener = LookUpItemFieldListener(pickListInfo)
        publisherEdit = EditLookUpItem(context, "Publisher", publisherEditFieldListener)

        publicationYearEdit = EditNumberField(context, "Publication Year")

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        // Only the author field gets these 4, 4, 4, 2 dp margins. The other three fields are added
        // with getStandardMarginParams instead.
        var layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 0f
        )

        layoutParams.setMarginsDp(4, 4, 4, 2)

        authorEdit.layoutParams = layoutParams

        linearLayout.addView(authorEdit)
        linearLayout.addView(titleEdit, getStandardMarginParams())
        linearLayout.addView(publisherEdit, getStandardMarginParams())
        linearLayout.addView(publicationYearEdit, getStandardMarginParams())

        missingBarcodeContentView.addView(linearLayout)

        notRecognizedTextView.text = "ISBN $barcode was not recognized"
        toAddTextView.text = "To add this book, please enter Author, Title, Publisher and Publication Year."
        pleaseNoteTextView.text = "Please note: this information is also used to improve our Core online book database."
    }

    /**
     * The response is walked from the root to its first "data" child and then to that element's
     * first "book" child, and the text of "clzbookid" becomes the result id. If the root bookmark
     * is null, a step fails or NavException is thrown, the id stays null and the result is still
     * returned. Every other property is filled from the form fields, not from the response.
     */
    private fun generateCoreSearchResultWithResponseXML(xmlString: String): CoreSearchResultBooks {
        val rootBookmark: BookMark? = VTDHelp.rootBookmarkForXMLString(xmlString)
        var itemID: String? = null
        rootBookmark?.let {
            val navigator = VTDHelp.getNavigatorAtBookMark(it)
            var didWork: Boolean
            try {
                didWork = navigator.toElement(VTDNav.FIRST_CHILD, "data")
                if (didWork) {
                    didWork = navigator.toElement(VTDNav.FIRST_CHILD, "book")
                    if (didWork) itemID = VTDHelp.textForTag(navigator,"clzbookid")
                }
            } catch (e: NavException) { e.printStackTrace() }
        }
        // The result object comes from the injector, so its own @Inject dependencies are supplied.
        val coreSearchObject = injector.getInstance(CoreSearchResultBooks::class.java)
        coreSearchObject.isbn = barcode
        coreSearchObject.id = itemID
        // Authors are joined the same way as in the request, so values ["A", "B"] become "A, B" in
        // both places.
        coreSearchObject.author = authorEdit.values.joinToString(", ")
        coreSearchObject.title = titleEdit.value
        coreSearchObject.publisher = publisherEdit.value
        coreSearchObject.publicationYear = publicationYearEdit.value
        return coreSearchObject
    }

    private fun submitData() {
        val activity = activity
        val missingBarcodeActivityBooks = activity as? MissingBarcodeActivityBooks
        // The query is tagged "missingisbn" and carries the stored user name, password, app
        // version and device size alongside the form data.
        val queryVars = XMLQueryBuilder.XMLQueryBuilderVars(
                "missingisbn",
                appConstants.connectUtilAppName,
                prefs.clzUserName,
                prefs.clzPassword,
                ContextUtils.threeNumberAppVersionString(context),
                ContextUtils.getDeviceSizeForContext(context).xmlString
        )
        val xmlQueryBuilder = XMLQueryBuilder(queryVars)

        // Elements are appended in this fixed order, each wrapped in its tag name.
        val dataSectionXMLStringBuilder = XMLStringBuilder()

        dataSectionXMLStringBuilder.appendWithTagName(barcode, "isbn")
        dataSectionXMLStringBuilder.appendWithTagName(authorEdit.values.joinToString(", "), "author")
        dataSectionXMLStringBuilder.appendWithTagName(titleEdit.value, "title")
        dataSectionXMLStringBuilder.appendWithTagName(publisherEdit.value, "publisher")
        dataSectionXMLStringBuilder.appendWithTagName(publicationYearEdit.value, "publicationyear")

        xmlQueryBuilder.appendToDataSection(dataSectionXMLStringBuilder.toString())

        // The loading indicator is hidden at the start of the callback, on both the success and
        // the error path.
        missingBarcodeActivityBooks?.showLoading()
        QueryExecutor.executeQuery(
            context,
            SUBMIT_URL,
            xmlQueryBuilder.queryString(),
            QueryExecutor.QueryType.POST,
            true,
            CLZResponse.DefaultParser()
        ) { xmlString: String, response: CLZResponse ->
            missingBarcodeActivityBooks?.hideLoading()
            // On success the parsed result is marked selected, stored in the static holder and the
            // activity is finished. The form stays open only when an error occurs.
            if (!response.isError) {
                val coreSearchResult =
                    generateCoreSearchResultWithResponseXML(xmlString)
                coreSearchResult.isSelected = true
                // This shared static slot is how the result leaves this screen, since the activity
                // is finished right after without returning a result itself.
                MissingBarcodeResultBooks.result = coreSearchResult
                missingBarcodeActivityBooks?.finish()
            } else {
                // The server's message is shown in a dialog on the child fragment manager, and the
                // form keeps its entered values so it can be submitted again.
                val threeButtonDialogFragment = ThreeButtonDialogFragment
                    .newInstance("Error", response.responseMessage)
                threeButtonDialogFragment.show(childFragmentManager)
            }
        }
    }

    /**
     * Passes the field's current values to the picker so the picker starts from the existing
     * selection. No user-defined field definition is sent.
     */
    private inner class MultipleLookUpItemFieldListener(val pickListInfo: ManagePickListInfo):
        EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        override fun onAddChipClicked(multipleLookUpItemField: EditMultipleLookUpItem) {
            multiLookUpItemToPickFor = multipleLookUpItemField
            multipleLookUpItemPickerActivityResultLauncher.launch(
                MultipleLookUpItemPickerActivityInput(
                    pickListInfo = pickListInfo,
                    udfDefinition = null,
                    values = multipleLookUpItemField.values
                )
            )
        }

        /**
         * Tapping an existing author row intentionally triggers no action.
         */
        override fun onEditRowClick(multipleValueAutoComplete: EditMultipleLookUpItem, index: Int) {
            // do nothing
        }
    }

    /**
     * Single-value counterpart used for publisher, sending the field's current value as the
     * preselected entry.
     */
    private inner class LookUpItemFieldListener(val pickListInfo: ManagePickListInfo):
        EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(lookUpItemField: EditLookUpItem) {
            singleLookUpItemToPickFor = lookUpItemField
            singleLookUpItemPickerActivityResultLauncher.launch(
                SingleLookUpItemPickerActivityInput(
                    pickListInfo = pickListInfo,
                    udfDefinition = null,
                    selectedValue = lookUpItemField.value
                )
            )
        }
    }

    companion object {
        /**
         * POST endpoint for missing-ISBN submissions.
         */
        private const val SUBMIT_URL = "https://core.service.example/xml/books/missing.php"
    }
}
