/*
 * Edits the main fields of a book in one tab, with one input widget per field, laid out in a phone
 * or a tablet arrangement. Values pass between the widgets, the Book entity (loadFromCollectible
 * and saveToCollectible) and a SavedStateHandle-backed view model (saveCurrentValuesToViewModel
 * and loadValuesFromViewModel). recordInitialValues copies the widget contents into the view
 * model's initial* properties, and getModifiedFieldNames later compares the live widgets against
 * that copy. The ISBN field's barcode button first checks the camera permission, then opens a
 * scanner popup whose result goes into the ISBN field. Because the widgets are lateinit, every
 * widget-touching method needs onCreateView to have run first.
 */
package com.renvinia.android.edit

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.renvinia.CLZUtils
import com.renvinia.android.add.PreFillDataBooks
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Author
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.BoxSet
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Country
import com.renvinia.android.entity.Format
import com.renvinia.android.entity.Genre
import com.renvinia.android.entity.Language
import com.renvinia.android.entity.PublicationPlace
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.Subject
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.main.BarcodeScanPopUpFragment
import com.renvinia.android.main.BarcodeScanPopUpFragmentBooks
import com.renvinia.android.util.notEqualsIgnoreNull

/**
 * The widgets are assigned in onCreateView before super.onCreateView runs, so any override below
 * that is called before that point throws UninitializedPropertyAccessException on the first
 * lateinit widget it touches.
 */
class EditMainFragment: EditBaseFragmentMaterial()
{
    /**
     * Each property goes through SavedStateDefaultDelegate with the same handle and a default of
     * null, 0 or an empty list. The initial* group holds the baseline from recordInitialValues,
     * and the second group holds the in-progress copy from saveCurrentValuesToViewModel.
     */
    class MyViewModel(handle: SavedStateHandle): ViewModel()
    {
        /**
         * Set only in loadFromCollectible from the book's clzID, and read back through the
         * fragment's clzId getter. It stays null when no book has been loaded.
         */
        var clzId by SavedStateDefaultDelegate<Any, String?>(handle, null)

        /**
         * Baseline for getModifiedFieldNames. It is written only by recordInitialValues, so a diff
         * against a different baseline needs that method called again first.
         */
        var initialAuthors by SavedStateDefaultDelegate<Any, List<String>>(handle, emptyList())
        var initialIsbn by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialTitle by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialSortTitle by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialSubTitle by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialPublisher by SavedStateDefaultDelegate<Any, String?>(handle, null)
        /**
         * The date parts are separate ints rather than a date object, so a year with no month or
         * day is held as year plus 0 and 0.
         */
        var initialPublicationDateYear by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var initialPublicationDateMonth by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var initialPublicationDateDay by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var initialFormat by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialNumberOfPages by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var initialCountry by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialLanguage by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialGenres by SavedStateDefaultDelegate<Any, List<String>>(handle, emptyList())
        var initialSubjects by SavedStateDefaultDelegate<Any, List<String>>(handle, emptyList())
        var initialPlot by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialBoxSet by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var initialPublicationPlace by SavedStateDefaultDelegate<Any, String?>(handle, null)

        /**
         * Working copy of the edited values, mirroring the initial* set field by field. It is
         * filled from the widgets and read back into them, never from the Book directly.
         */
        var authors by SavedStateDefaultDelegate<Any, List<String>>(handle, emptyList())
        var isbn by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var title by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var sortTitle by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var subTitle by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var publisher by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var publicationDateYear by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var publicationDateMonth by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var publicationDateDay by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var format by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var numberOfPages by SavedStateDefaultDelegate<Any, Int>(handle, 0)
        var country by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var language by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var genres by SavedStateDefaultDelegate<Any, List<String>>(handle, emptyList())
        var subjects by SavedStateDefaultDelegate<Any, List<String>>(handle, emptyList())
        var plot by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var boxSet by SavedStateDefaultDelegate<Any, String?>(handle, null)
        var publicationPlace by SavedStateDefaultDelegate<Any, String?>(handle, null)
    }

    /**
     * The view model is scoped to this fragment through viewModels(), so its SavedStateHandle
     * belongs to this fragment's saved state.
     */
    private val viewModel : MyViewModel by viewModels()

    private lateinit var authorEdit : EditMultipleLookUpItem
    private lateinit var isbnEdit : EditBarcodeField
    private lateinit var titleEdit : EditTextField
    private lateinit var sortTitleEdit : EditTextField
    private lateinit var subTitleEdit : EditTextField
    private lateinit var publisherEdit : EditLookUpItem
    /**
     * Internal rather than private, so it can be read from elsewhere in the module. The fragment
     * itself is also passed to its PublicationDateListener.
     */
    internal lateinit var publicationDateEdit : EditDateView
    private lateinit var formatEdit : EditLookUpItem
    private lateinit var numberOfPagesEdit : EditNumberField
    private lateinit var countryEdit : EditLookUpItem
    private lateinit var languageEdit : EditLookUpItem
    private lateinit var genreEdit : EditMultipleLookUpItem
    private lateinit var subjectEdit : EditMultipleLookUpItem
    private lateinit var plotEdit : EditMultipleLineTextField
    private lateinit var boxSetEdit : EditEditableLookUpItem
    private lateinit var publicationPlaceEdit : EditLookUpItem

    override fun getTabTitle() : String = "Main"

    /**
     * boxSetEdit is an EditEditableLookUpItem, and it sits in this List<EditLookUpItem> only
     * because that type is a subtype of EditLookUpItem.
     */
    override fun getAllEditLookUpItemFields() : List<EditLookUpItem> = listOf(publisherEdit, formatEdit, countryEdit, languageEdit, boxSetEdit, publicationPlaceEdit)

    override fun getAllEditMultipleLookUpItemFields() : List<EditMultipleLookUpItem> = listOf(authorEdit, genreEdit, subjectEdit)

    /**
     * Every widget appears in this method and in the other per-field methods below (clear, remove,
     * save, load, view model, initial values, modified names). A new widget must be added to all
     * of them, or it is skipped by that step.
     */
    override fun validateInputs()
    {
        authorEdit.validateValue()
        isbnEdit.validateValue()
        titleEdit.validateValue()
        sortTitleEdit.validateValue()
        subTitleEdit.validateValue()
        publisherEdit.validateValue()
        publicationDateEdit.validateValue()
        formatEdit.validateValue()
        numberOfPagesEdit.validateValue()
        countryEdit.validateValue()
        languageEdit.validateValue()
        genreEdit.validateValue()
        subjectEdit.validateValue()
        plotEdit.validateValue()
        boxSetEdit.validateValue()
        publicationPlaceEdit.validateValue()
    }

    override fun clearViews()
    {
        authorEdit.clearValue()
        isbnEdit.clearValue()
        titleEdit.clearValue()
        sortTitleEdit.clearValue()
        subTitleEdit.clearValue()
        publisherEdit.clearValue()
        publicationDateEdit.clearValue()
        formatEdit.clearValue()
        numberOfPagesEdit.clearValue()
        countryEdit.clearValue()
        languageEdit.clearValue()
        genreEdit.clearValue()
        subjectEdit.clearValue()
        plotEdit.clearValue()
        boxSetEdit.clearValue()
        publicationPlaceEdit.clearValue()
    }

    /**
     * A View can have only one parent, and Android throws IllegalStateException when addView is
     * given a child that already has one. Both layout builders re-add these same widget instances,
     * so they must be detached before a hierarchy is rebuilt.
     */
    override fun removeEditViewsFromParent()
    {
        removeFromParent(authorEdit)
        removeFromParent(isbnEdit)
        removeFromParent(titleEdit)
        removeFromParent(sortTitleEdit)
        removeFromParent(subTitleEdit)
        removeFromParent(publisherEdit)
        removeFromParent(publicationDateEdit)
        removeFromParent(formatEdit)
        removeFromParent(numberOfPagesEdit)
        removeFromParent(countryEdit)
        removeFromParent(languageEdit)
        removeFromParent(genreEdit)
        removeFromParent(subjectEdit)
        removeFromParent(plotEdit)
        removeFromParent(boxSetEdit)
        removeFromParent(publicationPlaceEdit)
    }

    /**
     * A Collectible that is not a Book returns without writing anything, and no error is raised.
     */
    override fun saveToCollectible(collectible: Collectible)
    {
        val book = collectible as? Book ?: return

        book.setAuthors(authorEdit.values)
        book.setISBN(isbnEdit.value)
        book.setTitle(titleEdit.value)
        book.setSortTitle(sortTitleEdit.value)
        book.setSubtitle(subTitleEdit.value)
        book.setPublisher(publisherEdit.value)

        // The date is stored as three separate setter calls, so a partial date such as year only
        // still writes month and day, taking their values from the date widget.
        book.setYear(publicationDateEdit.dateYear)
        book.setPublicationDateMonth(publicationDateEdit.dateMonth)
        book.setPublicationDateDay(publicationDateEdit.dateDay)

        book.setFormat(formatEdit.value)
        book.setNrOfPages(numberOfPagesEdit.intValue)

        book.setCountry(countryEdit.value)
        book.setLanguage(languageEdit.value)
        book.setGenres(genreEdit.values)
        book.setSubjects(subjectEdit.values)
        book.setPlot(plotEdit.value)
        book.setBoxSet(boxSetEdit.value)
        book.setPublicationPlace(publicationPlaceEdit.value)
    }

    /**
     * Besides filling the widgets, this stores the book's clzID in the view model so it survives
     * recreation. The initial* baseline is not touched here; recordInitialValues has to be called
     * for that.
     */
    override fun loadFromCollectible(collectible: Collectible)
    {
        val book = collectible as? Book ?: return

        viewModel.clzId = book.clzID

        authorEdit.setValues(book.authorStringList)
        isbnEdit.value = book.getISBN()
        titleEdit.value = book.title
        sortTitleEdit.value = book.rawSortTitle
        subTitleEdit.value = book.subtitle
        publisherEdit.value = book.publisherString

        // Year, month and day go in together through setDate, matching the three separate setters
        // in saveToCollectible.
        publicationDateEdit.setDate(book.year, book.getPublicationDateMonth(), book.getPublicationDateDay())

        formatEdit.value = book.formatString
        numberOfPagesEdit.setValue(book.getPageCount())
        countryEdit.value = book.countryString
        languageEdit.value = book.languageString
        genreEdit.setValues(book.genreStringList)
        subjectEdit.setValues(book.subjectStringList)
        plotEdit.value = book.getPlot()
        boxSetEdit.value = book.boxSetString
        publicationPlaceEdit.value = book.getPublicationPlaceString()
    }

    /**
     * Creates fresh widget instances on each call, using the inflater's context. Each lookup field
     * gets a listener built for its entity class, such as Publisher or Genre.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val parentContext = inflater.context

        authorEdit = EditMultipleLookUpItem(parentContext, "Author", true, MultipleLookUpItemFieldListenerImpl(Author::class.java))
        isbnEdit = EditBarcodeField(parentContext, "ISBN")
        // The scanner opens right away only when the camera permission is already granted.
        // Otherwise checkCameraPermissions starts a request, and onRequestPermissionsResult opens
        // the scanner after a grant.
        isbnEdit.setListener(object : EditBarcodeField.Listener {
            override fun barcodeButtonClicked()
            {
                if(checkCameraPermissions())
                {
                    showBarcodeScanPopUpFragment()
                }
            }
        })
        titleEdit = EditTextField(parentContext, "Title")
        sortTitleEdit = EditTextField(parentContext, "Sort Title")
        subTitleEdit = EditTextField(parentContext, "Sub Title")
        publisherEdit = EditLookUpItem(parentContext, "Publisher", LookUpItemListenerImpl(Publisher::class.java))
        publicationDateEdit = EditDateView(parentContext, "Publication Date", PublicationDateListener(this))
        formatEdit = EditLookUpItem(parentContext, "Format", LookUpItemListenerImpl(Format::class.java))
        numberOfPagesEdit = EditNumberField(parentContext, "Pages")
        countryEdit = EditLookUpItem(parentContext, "Country", LookUpItemListenerImpl(Country::class.java))
        languageEdit = EditLookUpItem(parentContext, "Language", LookUpItemListenerImpl(Language::class.java))
        genreEdit = EditMultipleLookUpItem(parentContext, "Genre", false, MultipleLookUpItemFieldListenerImpl(Genre::class.java))
        subjectEdit = EditMultipleLookUpItem(parentContext, "Subject", true, MultipleLookUpItemFieldListenerImpl(Subject::class.java))
        plotEdit = EditMultipleLineTextField(parentContext, "Plot")
        boxSetEdit = EditEditableLookUpItem(parentContext, "Box Set", EditableLookUpItemListenerImpl(BoxSet::class.java))
        publicationPlaceEdit = EditLookUpItem(parentContext, "Publication Place", LookUpItemListenerImpl(PublicationPlace::class.java))

        // The base class is called only after every widget exists, since the hierarchy it builds
        // needs them.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy()
    {
        super.onDestroy()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()
    }

    /**
     * The lists and nullable strings are copied by reference into the view model.
     * loadValuesFromViewModel is the exact mirror and restores them field by field.
     */
    override fun saveCurrentValuesToViewModel()
    {
        viewModel.authors = authorEdit.values
        viewModel.isbn = isbnEdit.value
        viewModel.title = titleEdit.value
        viewModel.sortTitle = sortTitleEdit.value
        viewModel.subTitle = subTitleEdit.value
        viewModel.publisher = publisherEdit.value
        viewModel.publicationDateYear = publicationDateEdit.dateYear
        viewModel.publicationDateMonth = publicationDateEdit.dateMonth
        viewModel.publicationDateDay = publicationDateEdit.dateDay
        viewModel.format = formatEdit.value
        viewModel.numberOfPages = numberOfPagesEdit.intValue
        viewModel.country = countryEdit.value
        viewModel.language = languageEdit.value
        viewModel.genres = genreEdit.values
        viewModel.subjects = subjectEdit.values
        viewModel.plot = plotEdit.value
        viewModel.boxSet = boxSetEdit.value
        viewModel.publicationPlace = publicationPlaceEdit.value
    }

    /**
     * The date is restored in one setDate call from the three stored parts. With the defaults this
     * is setDate(0, 0, 0), and pages becomes 0 when nothing was saved.
     */
    override fun loadValuesFromViewModel()
    {
        authorEdit.setValues(viewModel.authors)
        isbnEdit.value = viewModel.isbn
        titleEdit.value = viewModel.title
        sortTitleEdit.value = viewModel.sortTitle
        subTitleEdit.value = viewModel.subTitle
        publisherEdit.value = viewModel.publisher
        publicationDateEdit.setDate(viewModel.publicationDateYear, viewModel.publicationDateMonth, viewModel.publicationDateDay)
        formatEdit.value = viewModel.format
        numberOfPagesEdit.setValue(viewModel.numberOfPages)
        countryEdit.value = viewModel.country
        languageEdit.value = viewModel.language
        genreEdit.setValues(viewModel.genres)
        subjectEdit.setValues(viewModel.subjects)
        plotEdit.value = viewModel.plot
        boxSetEdit.value = viewModel.boxSet
        publicationPlaceEdit.value = viewModel.publicationPlace
    }

    /**
     * The snapshot is taken from the widgets, not from the Book. Whatever the widgets hold at call
     * time, including prefilled or restored values, becomes the baseline that
     * getModifiedFieldNames treats as unchanged.
     */
    override fun recordInitialValues()
    {
        viewModel.initialAuthors = authorEdit.values
        viewModel.initialIsbn = isbnEdit.value
        viewModel.initialTitle = titleEdit.value
        viewModel.initialSortTitle = sortTitleEdit.value
        viewModel.initialSubTitle = subTitleEdit.value
        viewModel.initialPublisher = publisherEdit.value
        viewModel.initialPublicationDateYear = publicationDateEdit.dateYear
        viewModel.initialPublicationDateMonth = publicationDateEdit.dateMonth
        viewModel.initialPublicationDateDay = publicationDateEdit.dateDay
        viewModel.initialFormat = formatEdit.value
        viewModel.initialNumberOfPages = numberOfPagesEdit.intValue
        viewModel.initialCountry = countryEdit.value
        viewModel.initialLanguage = languageEdit.value
        viewModel.initialGenres = genreEdit.values
        viewModel.initialSubjects = subjectEdit.values
        viewModel.initialPlot = plotEdit.value
        viewModel.initialBoxSet = boxSetEdit.value
        viewModel.initialPublicationPlace = publicationPlaceEdit.value
    }

    override fun configureForAddManually() {}
    /**
     * Only non-null prefill values overwrite a widget, and a null leaves the current content
     * alone. A null year skips the date entirely, even when month and day are present. A
     * non-PreFillDataBooks argument returns at once.
     */
    override fun applyPrefill(data: PrefillData)
    {
        val prefillDataBooks = data as? PreFillDataBooks ?: return

        // Missing month or day falls back to 0
        prefillDataBooks.publicationDateYear?.let { year ->
            publicationDateEdit.setDate(year, prefillDataBooks.publicationDateMonth ?: 0, prefillDataBooks.publicationDateDay ?: 0)
        }
        // Title, ISBN, authors, sort title, subtitle, plot and box set are not touched by this
        // prefill.
        prefillDataBooks.format?.let{ formatEdit.value = it }
        prefillDataBooks.numberOfPages?.let{ numberOfPagesEdit.setValue(it) }
        prefillDataBooks.country?.let{ countryEdit.value = it }
        prefillDataBooks.language?.let{ languageEdit.value = it }
        prefillDataBooks.genres?.let{ genreEdit.setValues(it) }
        prefillDataBooks.subjects?.let{ subjectEdit.setValues(it) }
        prefillDataBooks.publisher?.let{ publisherEdit.value = it }
        prefillDataBooks.publicationPlace?.let{ publicationPlaceEdit.value = it }
    }

    /**
     * Builds a list of display labels for the fields whose live widget value differs from the
     * initial* baseline. The labels appear in a fixed order, and an empty list means nothing
     * differs. Strings go through notEqualsIgnoreNull, while lists and ints use plain !=.
     */
    override fun getModifiedFieldNames(): List<String>
    {
        val modifiedFields = ArrayList<String>()

        // List != is structural and order-sensitive, so authors ["A","B"] against a baseline of
        // ["B","A"] counts as modified.
        if (viewModel.initialAuthors != authorEdit.values) modifiedFields.add("Authors")
        if (notEqualsIgnoreNull(viewModel.initialIsbn, isbnEdit.value)) modifiedFields.add("ISBN")
        if (notEqualsIgnoreNull(viewModel.initialTitle, titleEdit.value)) modifiedFields.add("Title")
        if (notEqualsIgnoreNull(viewModel.initialSortTitle, sortTitleEdit.value)) modifiedFields.add("Sort Title")
        if (notEqualsIgnoreNull(viewModel.initialSubTitle, subTitleEdit.value)) modifiedFields.add("Sub Title")
        if (notEqualsIgnoreNull(viewModel.initialPublisher, publisherEdit.value)) modifiedFields.add("Publisher")
        // Each date part is compared on its own, so changing 2001-05-00 to 2002-06-00 adds both
        // the Year and the Month labels.
        if (viewModel.initialPublicationDateYear != publicationDateEdit.dateYear) modifiedFields.add("Publication Date Year")
        if (viewModel.initialPublicationDateMonth != publicationDateEdit.dateMonth) modifiedFields.add("Publication Date Month")
        if (viewModel.initialPublicationDateDay != publicationDateEdit.dateDay) modifiedFields.add("Publication Date Day")
        if (notEqualsIgnoreNull(viewModel.initialFormat, formatEdit.value)) modifiedFields.add("Format")
        if (viewModel.initialNumberOfPages != numberOfPagesEdit.intValue) modifiedFields.add("Num Pages")
        if (notEqualsIgnoreNull(viewModel.initialCountry, countryEdit.value)) modifiedFields.add("Country")
        if (notEqualsIgnoreNull(viewModel.initialLanguage, languageEdit.value)) modifiedFields.add("Language")
        if (viewModel.initialGenres != genreEdit.values) modifiedFields.add("Genres")
        if (viewModel.initialSubjects != subjectEdit.values) modifiedFields.add("Subjects")
        if (notEqualsIgnoreNull(viewModel.initialPlot, plotEdit.value)) modifiedFields.add("Plot")
        if (notEqualsIgnoreNull(viewModel.initialBoxSet, boxSetEdit.value)) modifiedFields.add("Boxset")
        if (notEqualsIgnoreNull(viewModel.initialPublicationPlace, publicationPlaceEdit.value)) modifiedFields.add("Publication Place")

        return modifiedFields
    }

    /**
     * Returns the reasons a save is blocked, and an empty list means saving can go ahead. The date
     * message, when present, always comes before the title message.
     */
    override fun getCantSaveMessages(): List<String>
    {
        val cantSaveMessages = ArrayList<String>()

        if (!publicationDateEdit.enteredDateIsValid()) cantSaveMessages.add("Entered publication date is invalid")

        // title here is the fragment's own getter, so it reads titleEdit.value and not the view
        // model. Both null and blank input, for example "   ", lead to the same message.
        title?.let{ title ->
            if (title.isBlank()) cantSaveMessages.add("Please enter a title before saving")
        } ?: run {
            cantSaveMessages.add("Please enter a title before saving")
        }

        return cantSaveMessages
    }

    /////
    // Permission Stuff
    /////

    companion object
    {
        // Tag under which the scanner popup is shown in childFragmentManager.
        const val FRAGMENT_TAG_BARCODE_SCANNER = "FRAGMENT_TAG_BARCODE_SCANNER"

        // Request code passed to requestPermissions and matched in onRequestPermissionsResult to
        // recognise the camera request.
        const val PERMISSION_REQUEST_CAMERA = 345
    }

    /**
     * The positive button of the rationale dialog issues the same camera request as the direct
     * path in checkCameraPermissions.
     */
    private val mCameraPermissionDialogListener = object : ThreeButtonDialogFragment.OnPositiveButtonClickListener()
    {
        override fun onPositiveButtonClicked(threeButtonDialogFragment: ThreeButtonDialogFragment)
        {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
        }
    }

    /**
     * Returns true only when the camera permission is already granted. Otherwise it shows the
     * rationale dialog or asks the system directly, and returns false, so the caller waits for
     * onRequestPermissionsResult. With no attached activity it returns false and shows nothing.
     */
    private fun checkCameraPermissions(): Boolean
    {
        val activity = this.activity ?: return false

        val permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        return if (permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            // Android returns true here after the user has previously denied the permission, so
            // the explanation dialog comes first and its positive button triggers the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
            {
                ThreeButtonDialogFragment.newInstance("Permissions needed", "CLZ Comics needs the camera permission for barcode scanning", mCameraPermissionDialogListener).show(childFragmentManager)
            }
            else
            {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSION_REQUEST_CAMERA)
            }

            false
        }
        else
        {
            true
        }
    }

    /**
     * Only the first grant result is checked because exactly one permission is requested. An empty
     * results array, as Android delivers when the request interaction is cancelled, opens nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CAMERA && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            showBarcodeScanPopUpFragment()
        }
    }

    /**
     * Support for scanning extensions is switched off for this popup. The popup is shown with
     * childFragmentManager under FRAGMENT_TAG_BARCODE_SCANNER.
     */
    private fun showBarcodeScanPopUpFragment()
    {
        val barcodePopUp = BarcodeScanPopUpFragmentBooks()
        barcodePopUp.extensionSupport = false
        barcodePopUp.listener = object : BarcodeScanPopUpFragment.Listener
        {
            override fun didScanBarcode(barcodeScanPopUpFragment: BarcodeScanPopUpFragment, code: String)
            {
                // The popup is dismissed before the scanned code is written, so the ISBN field
                // updates once the scanner is closing.
                barcodeScanPopUpFragment.dismiss()
                // The scanned code replaces any existing ISBN text as is.
                isbnEdit.value = code
            }
        }
        barcodePopUp.show(childFragmentManager, FRAGMENT_TAG_BARCODE_SCANNER)
    }

    /////
    // Prefill
    /////

    override fun prefillWithAddAutoValues(values: EditPrefillValues?)
    {
        // The base prefill runs first. A null argument, or one that is not EditPrefillValuesBooks,
        // returns after it, and otherwise only title and ISBN are overwritten.
        super.prefillWithAddAutoValues(values)
        val prefillBooks = values as? EditPrefillValuesBooks ?: return
        titleEdit.value = prefillBooks.getTitle()
        isbnEdit.value = prefillBooks.getISBN()
    }

    /////
    // Convenients
    /////

    val isbn: String?
        get() = isbnEdit.value

    /**
     * Read live from the widget. getCantSaveMessages uses this property to decide whether a title
     * is present.
     */
    val title: String?
        get() = titleEdit.value

    val authorList: List<String>
        get() = authorEdit.values

    /**
     * Comes from the view model rather than a widget, so it holds whatever loadFromCollectible
     * last stored and is null before any book is loaded.
     */
    val clzId: String?
        get() = viewModel.clzId

    /**
     * These getters pass the date widget's int parts through unchanged, so a missing month or day
     * shows up here as whatever the widget reports, 0 after a partial prefill.
     */
    val year: Int
        get() = publicationDateEdit.dateYear

    val month: Int
        get() = publicationDateEdit.dateMonth

    val day: Int
        get() = publicationDateEdit.dateDay

    val numberOfPages: Int
        get() = numberOfPagesEdit.intValue

    /////
    // layout for phone
    /////

    override fun getViewHierarchyForPhone(context: Context): View
    {
        // Phone layout is one vertical column inside a ScrollView. Horizontal rows pair publisher
        // with date, format with pages, and country with language, while authors, genres and
        // subjects each take the full width.
        val scrollView = ScrollView(context)
        val mainLayout = LinearLayout(context)
        scrollView.addView(mainLayout)

        mainLayout.orientation = LinearLayout.VERTICAL
        mainLayout.addView(isbnEdit, standardMarginParams)

        // lp is reassigned to a new LayoutParams object before each use, so no two widgets share
        // one instance. Changing one widget's margins therefore cannot move another.
        var lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMarginsDp(4, 4, 4, 2)
        authorEdit.layoutParams = lp
        mainLayout.addView(authorEdit)

        mainLayout.addView(titleEdit, standardMarginParams)
        mainLayout.addView(sortTitleEdit, standardMarginParams)
        mainLayout.addView(subTitleEdit, standardMarginParams)

        var layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        // A width of 0 with weight 1 makes the siblings in a row split its leftover width equally.
        // Publisher and date each get half of the row.
        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        publisherEdit.layoutParams = lp
        layout.addView(publisherEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 7, 4, 2)
        publicationDateEdit.layoutParams = lp
        layout.addView(publicationDateEdit)

        mainLayout.addView(layout)

        mainLayout.addView(publicationPlaceEdit, standardMarginParams)
        mainLayout.addView(boxSetEdit, standardMarginParams)

        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        formatEdit.layoutParams = lp
        layout.addView(formatEdit)

        // With weight 0 and a fixed width of 82dp, pages keeps its size and format, with weight 1,
        // takes the rest of the row minus the margins.
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
        val controlWidth = CLZUtils.convertDpToPixel(82)
        lp.setMarginsDp(4, 0, 4, 2)
        lp.width = controlWidth
        numberOfPagesEdit.layoutParams = lp
        layout.addView(numberOfPagesEdit)

        mainLayout.addView(layout)


        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        countryEdit.layoutParams = lp
        layout.addView(countryEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        languageEdit.layoutParams = lp
        layout.addView(languageEdit)

        mainLayout.addView(layout)

        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMarginsDp(4, 4, 4, 2)
        genreEdit.layoutParams = lp
        mainLayout.addView(genreEdit)

        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMarginsDp(4, 4, 4, 2)
        subjectEdit.layoutParams = lp
        mainLayout.addView(subjectEdit)

        mainLayout.addView(plotEdit, standardMarginParams)

        return scrollView
    }

    /////
    // layout for tablet
    /////

    override fun getViewHierarchyForTablet(context: Context): View
    {
        // Tablet layout uses wider rows than the phone one. It pairs title with ISBN and sort
        // title with subtitle, puts publisher, date, format and pages on one row, and places
        // genres beside subjects instead of stacking them.
        val scrollView = ScrollView(context)
        val mainLayout = LinearLayout(context)
        scrollView.addView(mainLayout)

        mainLayout.orientation = LinearLayout.VERTICAL

        var layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        var lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        titleEdit.layoutParams = lp
        layout.addView(titleEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        isbnEdit.layoutParams = lp
        layout.addView(isbnEdit)

        mainLayout.addView(layout)

        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        sortTitleEdit.layoutParams = lp
        layout.addView(sortTitleEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        subTitleEdit.layoutParams = lp
        layout.addView(subTitleEdit)

        mainLayout.addView(layout)

        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMarginsDp(4, 4, 4, 2)
        authorEdit.layoutParams = lp
        mainLayout.addView(authorEdit)


        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        publisherEdit.layoutParams = lp
        layout.addView(publisherEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 7, 4, 2)
        publicationDateEdit.layoutParams = lp
        layout.addView(publicationDateEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        formatEdit.layoutParams = lp
        layout.addView(formatEdit)

        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
        // Pages is 72dp here against 82dp on phone, because it shares a row with three weighted
        // widgets.
        val numberOfPagesEditWidth = CLZUtils.convertDpToPixel(72)
        lp.setMarginsDp(4, 0, 4, 2)
        lp.width = numberOfPagesEditWidth
        numberOfPagesEdit.layoutParams = lp
        layout.addView(numberOfPagesEdit)

        mainLayout.addView(layout)

        mainLayout.addView(publicationPlaceEdit, standardMarginParams)
        mainLayout.addView(boxSetEdit, standardMarginParams)

        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        countryEdit.layoutParams = lp
        layout.addView(countryEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        languageEdit.layoutParams = lp
        layout.addView(languageEdit)

        mainLayout.addView(layout)

        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = lp

        // On tablet, genre and subject split one row by equal weight, while on phone each takes a
        // full-width row.
        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        genreEdit.layoutParams = lp
        layout.addView(genreEdit)

        lp = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        lp.setMarginsDp(4, 0, 4, 2)
        subjectEdit.layoutParams = lp
        layout.addView(subjectEdit)

        mainLayout.addView(layout)

        mainLayout.addView(plotEdit, standardMarginParams)

        return scrollView
    }
}
