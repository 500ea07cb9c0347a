/*
 * Provides the book-specific pre-fill screen, on which the user picks default values that are
 * applied when books are added. initializeViewsWith builds one editor per book field and records
 * it in optionViewMap, so the base fragment can place each editor by its PrefillOption through
 * getEditViewForOption. Values flow in two directions through BookPrefs: setInitialValues copies
 * stored prefs into the editors, and saveQuickFillValues copies the editors back into prefs.
 * clearQuickFillValues resets the stored prefs, and quickFillData builds a PrefillData from those
 * prefs plus the live quantity. Every lateinit editor must be created by initializeViewsWith
 * before the set, save and remove methods run, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
package com.renvinia.android.add

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.EditDimensionField
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLineTextField
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditPriceField
import com.renvinia.android.edit.EditRatingView
import com.renvinia.android.edit.EditSwitchView
import com.renvinia.android.edit.EditTextField
import com.renvinia.android.edit.EditWeightUnitField
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput
import com.renvinia.android.picklists.PickListInfoProviderBooks
import com.renvinia.android.prefill.PrefillOptionProviderBooks
import com.renvinia.android.util.setUdfPrefillValues
import java.math.BigDecimal
import kotlinx.coroutines.launch

/**
 * Subclass of PrefillFragment that supplies the book editors and their BookPrefs storage; the base
 * class decides when each override below is called.
 */
class PrefillFragmentBooks : PrefillFragment() {

    /**
     * Read once, when the fragment is constructed, from the application singleton, and passed on
     * to PreFillDataBooks when quickFillData is built.
     */
    private val prefillOptionProvider: PrefillOptionProviderBooks = CLZApplicationBooks.instance.prefillOptionProvider
    /**
     * Assigned in onCreate, before super.onCreate runs, because every load, save and clear step
     * below reads or writes it.
     */
    private lateinit var prefs: BookPrefs
    /**
     * Maps each book PrefillOption to the view that edits it. The map is filled only by
     * initializeViewsWith and read by getEditViewForOption; an option with no entry falls through
     * to the base class.
     */
    private val optionViewMap = mutableMapOf<PrefillOption, View>()

    private lateinit var formatEdit: PrefillFieldLookUpItem
    private lateinit var numberOfPagesEdit: PrefillFieldNumberField
    private lateinit var genreEdit: PrefillFieldMultipleLookup
    private lateinit var subjectsEdit: PrefillFieldMultipleLookup
    private lateinit var locationEdit: PrefillFieldLookUpItem
    private lateinit var quantityEdit: PrefillFieldQuantityField
    private lateinit var myRatingEdit: PrefillFieldRating
    private lateinit var publisherEdit: PrefillFieldLookUpItem
    /**
     * Internal rather than private, so code elsewhere in this module can reach this editor; the
     * same holds for the other internal editors below.
     */
    internal lateinit var publicationDateEdit: PrefillDateView
    private lateinit var countryEdit: PrefillFieldLookUpItem
    private lateinit var languageEdit: PrefillFieldLookUpItem
    private lateinit var seriesEdit: PrefillFieldLookUpItem
    private lateinit var issueNumberEdit: PrefillFieldTextField
    private lateinit var volumeEdit: PrefillFieldLookUpItem
    private lateinit var editionEdit: PrefillFieldLookUpItem
    private lateinit var firstEditionEdit: PrefillFieldSwitch
    private lateinit var printedByEdit: PrefillFieldLookUpItem
    private lateinit var printingEdit: PrefillFieldNumberField
    private lateinit var heightEdit: PrefillFieldDimension
    private lateinit var widthEdit: PrefillFieldDimension
    private lateinit var paperTypeEdit: PrefillFieldLookUpItem
    private lateinit var originalTitleEdit: PrefillFieldTextField
    private lateinit var originalSubTitleEdit: PrefillFieldTextField
    private lateinit var originalPublisherEdit: PrefillFieldLookUpItem
    internal lateinit var originalPublicationDateEdit: PrefillDateView
    private lateinit var originalCountryEdit: PrefillFieldLookUpItem
    private lateinit var originalLanguageEdit: PrefillFieldLookUpItem
    private lateinit var extrasEdit: PrefillFieldMultipleLookup
    private lateinit var ownerEdit: PrefillFieldLookUpItem
    /**
     * Unlike the other editors, this is itself the View, so it goes into optionViewMap and is
     * detached directly, not through a .view property.
     */
    internal lateinit var purchaseDateEdit: PrefillPersonalDateView
    private lateinit var purchasePriceEdit: PrefillFieldPrice
    private lateinit var storeEdit: PrefillFieldLookUpItem
    private lateinit var coverPriceEdit: PrefillFieldPrice
    private lateinit var conditionEdit: PrefillFieldLookUpItem
    private lateinit var tagsEdit: PrefillFieldMultipleLookup
    private lateinit var notesEdit: PrefillFieldMultipleLines
    private lateinit var boxSetEdit: PrefillFieldLookUpItem
    private lateinit var signedByEdit: PrefillFieldMultipleLookup
    private lateinit var hasDustJacketEdit: PrefillFieldSwitch
    private lateinit var numberLineEdit: PrefillFieldTextField
    private lateinit var myValueEdit: PrefillFieldPrice
    private lateinit var publicationPlaceEdit: PrefillFieldLookUpItem
    private lateinit var originalPublicationPlaceEdit: PrefillFieldLookUpItem
    private lateinit var spineThicknessEdit: PrefillFieldDimension
    private lateinit var weightEdit: PrefillFieldWeightUnit
    private lateinit var dustJacketConditionEdit: PrefillFieldLookUpItem
    /**
     * Created from the context alone, and its listener is attached only after it has been put into
     * optionViewMap.
     */
    internal lateinit var readEventEdit: PrefillFieldReadEvent

    /**
     * Title shown in the toolbar of the book pre-fill screen.
     */
    override val toolBarTitle: String
        get() = "Pre-fill Book Details"

    /**
     * Label for the setting that controls whether this screen appears when books are added.
     */
    override val alwaysShowText: String
        get() = "Show Pre-fill screen when adding books"

    /**
     * Returns a book editor when the option was registered in initializeViewsWith; otherwise it
     * defers to the base class, which handles any options this subclass does not register. The map
     * stays empty until initializeViewsWith has run, so an earlier call always reaches super.
     */
    override fun getEditViewForOption(option: PrefillOption): View {
        return optionViewMap[option] ?: super.getEditViewForOption(option)
    }

    /**
     * The getter builds a new PreFillFieldPickerDialogFragmentBooks on each access, so callers do
     * not share one dialog instance.
     */
    override val newQuickFillFieldPickerDialogFragment: PreFillFieldPickerDialogFragment
        get() = PreFillFieldPickerDialogFragmentBooks()

    /**
     * Builds every book editor for the given context and registers its view under its option. Each
     * pair of statements creates a wrapper around an Edit* widget and then maps the option to that
     * wrapper's view. A new field therefore needs an editor here, a detach call in
     * removeCustomFieldsFromParent and matching save, load and clear steps.
     */
    override fun initializeViewsWith(context: Context) {
        // Lookup editors receive a listener built from a pick-list info, which sets the list that
        // the value is chosen from.
        formatEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.formatOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.formatPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.formatOption] = formatEdit.view

        numberOfPagesEdit = PrefillFieldNumberField(EditNumberField(context, PrefillOptionProviderBooks.numberOfPagesOption.title))
        optionViewMap[PrefillOptionProviderBooks.numberOfPagesOption] = numberOfPagesEdit.view

        // The false argument is passed to every multiple-lookup editor in this method; what it
        // switches is decided by EditMultipleLookUpItem.
        genreEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, PrefillOptionProviderBooks.genreOption.title,
                false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderBooks.genrePickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.genreOption] = genreEdit.view

        subjectsEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, PrefillOptionProviderBooks.subjectsOption.title,
                false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderBooks.subjectPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.subjectsOption] = subjectsEdit.view

        locationEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.locationOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.locationPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.locationOption] = locationEdit.view

        // Quantity is not written to prefs. setInitialValues resets it to 1, and quickFillData
        // reads it straight from the editor.
        quantityEdit = PrefillFieldQuantityField(EditNumberField(context, PrefillOptionProviderBooks.quantityOption.title))
        // Quantity can be typed only when the screen is not in settings mode; inSettingsMode is
        // read once, when the editors are built.
        quantityEdit.setInputEnabled(!inSettingsMode)
        optionViewMap[PrefillOptionProviderBooks.quantityOption] = quantityEdit.view

        myRatingEdit = PrefillFieldRating(EditRatingView(context, PrefillOptionProviderBooks.myRatingOption.title))
        optionViewMap[PrefillOptionProviderBooks.myRatingOption] = myRatingEdit.view

        publisherEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.publisherOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.publisherPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.publisherOption] = publisherEdit.view

        // The date listener receives the fragment itself, not the editor, so it acts through the
        // fragment; the same applies to the original-publication and purchase dates.
        publicationDateEdit = PrefillDateView(EditDateView(context, PrefillOptionProviderBooks.publicationDateOption.title,
                PublicationDateListener(this)))
        optionViewMap[PrefillOptionProviderBooks.publicationDateOption] = publicationDateEdit.view

        countryEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.countryOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.countryPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.countryOption] = countryEdit.view

        languageEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.languageOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.languagePickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.languageOption] = languageEdit.view

        seriesEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.seriesOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.seriesPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.seriesOption] = seriesEdit.view

        issueNumberEdit = PrefillFieldTextField(EditTextField(context, PrefillOptionProviderBooks.issueNumberOption.title))
        optionViewMap[PrefillOptionProviderBooks.issueNumberOption] = issueNumberEdit.view

        volumeEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.volumeOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.volumePickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.volumeOption] = volumeEdit.view

        editionEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.editionOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.editionPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.editionOption] = editionEdit.view

        firstEditionEdit = PrefillFieldSwitch(EditSwitchView(context, PrefillOptionProviderBooks.firstEditionOption.title))
        optionViewMap[PrefillOptionProviderBooks.firstEditionOption] = firstEditionEdit.view

        printedByEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.printedByOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.printedByPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.printedByOption] = printedByEdit.view

        printingEdit = PrefillFieldNumberField(EditNumberField(context, PrefillOptionProviderBooks.printingOption.title))
        optionViewMap[PrefillOptionProviderBooks.printingOption] = printingEdit.view

        // Height, width and spine thickness share the dimension editor, which converts between
        // millimetres and the user's display unit (see setValueMm and getValueMm below).
        heightEdit = PrefillFieldDimension(EditDimensionField(context, PrefillOptionProviderBooks.heightOption.title))
        optionViewMap[PrefillOptionProviderBooks.heightOption] = heightEdit.view

        widthEdit = PrefillFieldDimension(EditDimensionField(context, PrefillOptionProviderBooks.widthOption.title))
        optionViewMap[PrefillOptionProviderBooks.widthOption] = widthEdit.view

        paperTypeEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.paperTypeOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.paperTypePickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.paperTypeOption] = paperTypeEdit.view

        originalTitleEdit = PrefillFieldTextField(EditTextField(context, PrefillOptionProviderBooks.originalTitleOption.title))
        optionViewMap[PrefillOptionProviderBooks.originalTitleOption] = originalTitleEdit.view

        originalSubTitleEdit = PrefillFieldTextField(EditTextField(context, PrefillOptionProviderBooks.originalSubTitleOption.title))
        optionViewMap[PrefillOptionProviderBooks.originalSubTitleOption] = originalSubTitleEdit.view

        // Original publisher reuses the publisher pick list, so both fields choose from the same
        // list; original country and original language also reuse their plain counterparts' lists.
        originalPublisherEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.originalPublisherOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.publisherPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.originalPublisherOption] = originalPublisherEdit.view

        originalPublicationDateEdit = PrefillDateView(EditDateView(context, PrefillOptionProviderBooks.originalPublicationDateOption.title,
                OriginalPublicationDateListener(this)))
        optionViewMap[PrefillOptionProviderBooks.originalPublicationDateOption] = originalPublicationDateEdit.view

        originalCountryEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.originalCountryOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.countryPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.originalCountryOption] = originalCountryEdit.view

        originalLanguageEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.originalLanguageOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.languagePickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.originalLanguageOption] = originalLanguageEdit.view

        extrasEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, PrefillOptionProviderBooks.extrasOption.title,
                false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderBooks.extraPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.extrasOption] = extrasEdit.view

        ownerEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.ownerOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.ownerPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.ownerOption] = ownerEdit.view

        // Constructed directly with the context, title and listener, not by wrapping an Edit*
        // widget like the other fields.
        purchaseDateEdit = PrefillPersonalDateView(context, PrefillOptionProviderBooks.purchaseDateOption.title,
                PurchaseDateListener(this))
        optionViewMap[PrefillOptionProviderBooks.purchaseDateOption] = purchaseDateEdit

        purchasePriceEdit = PrefillFieldPrice(EditPriceField(context, PrefillOptionProviderBooks.purchasePriceOption.title))
        optionViewMap[PrefillOptionProviderBooks.purchasePriceOption] = purchasePriceEdit.view

        storeEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.storeOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.storePickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.storeOption] = storeEdit.view

        coverPriceEdit = PrefillFieldPrice(EditPriceField(context, PrefillOptionProviderBooks.coverPriceOption.title))
        optionViewMap[PrefillOptionProviderBooks.coverPriceOption] = coverPriceEdit.view

        conditionEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.conditionOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.conditionPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.conditionOption] = conditionEdit.view

        // The title is a fixed string here instead of the option's title, so changing
        // tagsOption.title does not relabel this editor.
        tagsEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, "Tags",
                false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderBooks.tagPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.tagsOption] = tagsEdit.view

        notesEdit = PrefillFieldMultipleLines(EditMultipleLineTextField(context, PrefillOptionProviderBooks.notesOption.title))
        optionViewMap[PrefillOptionProviderBooks.notesOption] = notesEdit.view

        boxSetEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.boxSetOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.boxSetPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.boxSetOption] = boxSetEdit.view

        signedByEdit = PrefillFieldMultipleLookup(EditMultipleLookUpItem(context, PrefillOptionProviderBooks.signedByOption.title,
                false, PrefillMultipleLookUpItemFieldListener(PickListInfoProviderBooks.signedByPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.signedByOption] = signedByEdit.view

        hasDustJacketEdit = PrefillFieldSwitch(EditSwitchView(context, PrefillOptionProviderBooks.hasDustJacketOption.title))
        optionViewMap[PrefillOptionProviderBooks.hasDustJacketOption] = hasDustJacketEdit.view

        numberLineEdit = PrefillFieldTextField(EditTextField(context, PrefillOptionProviderBooks.numberLineOption.title))
        optionViewMap[PrefillOptionProviderBooks.numberLineOption] = numberLineEdit.view

        myValueEdit = PrefillFieldPrice(EditPriceField(context, PrefillOptionProviderBooks.myValueOption.title))
        optionViewMap[PrefillOptionProviderBooks.myValueOption] = myValueEdit.view

        // Both publication-place editors use publicationPlaceInfo, so they draw from one shared
        // list.
        publicationPlaceEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.publicationPlaceOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.publicationPlaceInfo)))
        optionViewMap[PrefillOptionProviderBooks.publicationPlaceOption] = publicationPlaceEdit.view

        originalPublicationPlaceEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.originalPublicationPlaceOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.publicationPlaceInfo)))
        optionViewMap[PrefillOptionProviderBooks.originalPublicationPlaceOption] = originalPublicationPlaceEdit.view

        spineThicknessEdit = PrefillFieldDimension(EditDimensionField(context, PrefillOptionProviderBooks.spineThicknessOption.title))
        optionViewMap[PrefillOptionProviderBooks.spineThicknessOption] = spineThicknessEdit.view

        weightEdit = PrefillFieldWeightUnit(EditWeightUnitField(context, PrefillOptionProviderBooks.weightOption.title))
        optionViewMap[PrefillOptionProviderBooks.weightOption] = weightEdit.view

        // Dust-jacket condition reuses the condition pick list, so it offers the same choices as
        // conditionEdit.
        dustJacketConditionEdit = PrefillFieldLookUpItem(EditLookUpItem(context, PrefillOptionProviderBooks.dustJacketConditionOption.title,
                PrefillLookUpItemFieldListener(PickListInfoProviderBooks.conditionPickListInfo)))
        optionViewMap[PrefillOptionProviderBooks.dustJacketConditionOption] = dustJacketConditionEdit.view

        readEventEdit = PrefillFieldReadEvent(context)
        optionViewMap[PrefillOptionProviderBooks.readEventOption] = readEventEdit.view
        // The listener receives the fragment, so read-event changes are handled with access to the
        // fragment and not only to the editor.
        readEventEdit.setListener(ReadEventListener(this))
    }

    /**
     * Built from the stored prefs, not from the editors, so unsaved edits are not included, except
     * quantity, which is read live. For example, with quantity typed as 3 and saveQuickFillValues
     * not yet called, the result has quantity 3 but the previously stored values for every other
     * field.
     */
    override val quickFillData: PrefillData
        get() = PreFillDataBooks.getPrefillDataFrom(prefs, prefillOptionProvider, quantityEdit.getIntValue())

    /**
     * Order matters: prefs is set first, so any override in this class that the base onCreate
     * reaches already finds it initialized. The launcher is registered during onCreate, as
     * AndroidX requires activity-result registration before the fragment reaches the started
     * state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        prefs = CLZApplicationBooks.instance.prefs
        super.onCreate(savedInstanceState)
        // A null result, such as when the picker closes without a choice, is ignored. A picked
        // item is handed to setReadByDelayed inside lifecycleScope, so that coroutine is cancelled
        // if the fragment's lifecycle is destroyed first.
        singleLookUpItemPickerLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { item: ILookupItem? ->
            if (item != null) {
                lifecycleScope.launch {
                    setReadByDelayed(this@PrefillFragmentBooks, item)
                }
            }
        }
    }

    /**
     * Public and lateinit; it can only be launched after onCreate has registered it, and launching
     * it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var singleLookUpItemPickerLauncher: ActivityResultLauncher<SingleLookUpItemPickerActivityInput>

    /**
     * Detaches every book editor from its current parent after the base class detaches its own. An
     * Android view can have only one parent, so the views must be removed before the screen can
     * add them to another container without an IllegalStateException. The list must cover every
     * view registered in initializeViewsWith.
     */
    override fun removeCustomFieldsFromParent() {
        super.removeCustomFieldsFromParent()
        formatEdit.view.removeFromParent()
        numberOfPagesEdit.view.removeFromParent()
        genreEdit.view.removeFromParent()
        subjectsEdit.view.removeFromParent()
        locationEdit.view.removeFromParent()
        quantityEdit.view.removeFromParent()
        myRatingEdit.view.removeFromParent()
        publisherEdit.view.removeFromParent()
        publicationDateEdit.view.removeFromParent()
        countryEdit.view.removeFromParent()
        languageEdit.view.removeFromParent()
        seriesEdit.view.removeFromParent()
        issueNumberEdit.view.removeFromParent()
        volumeEdit.view.removeFromParent()
        editionEdit.view.removeFromParent()
        firstEditionEdit.view.removeFromParent()
        printedByEdit.view.removeFromParent()
        printingEdit.view.removeFromParent()
        heightEdit.view.removeFromParent()
        widthEdit.view.removeFromParent()
        paperTypeEdit.view.removeFromParent()
        originalTitleEdit.view.removeFromParent()
        originalSubTitleEdit.view.removeFromParent()
        originalPublisherEdit.view.removeFromParent()
        originalPublicationDateEdit.view.removeFromParent()
        originalCountryEdit.view.removeFromParent()
        originalLanguageEdit.view.removeFromParent()
        extrasEdit.view.removeFromParent()
        ownerEdit.view.removeFromParent()
        // No .view here, because the personal date view is itself the View.
        purchaseDateEdit.removeFromParent()
        purchasePriceEdit.view.removeFromParent()
        storeEdit.view.removeFromParent()
        coverPriceEdit.view.removeFromParent()
        conditionEdit.view.removeFromParent()
        tagsEdit.view.removeFromParent()
        notesEdit.view.removeFromParent()
        boxSetEdit.view.removeFromParent()
        signedByEdit.view.removeFromParent()
        hasDustJacketEdit.view.removeFromParent()
        numberLineEdit.view.removeFromParent()
        myValueEdit.view.removeFromParent()
        publicationPlaceEdit.view.removeFromParent()
        originalPublicationPlaceEdit.view.removeFromParent()
        spineThicknessEdit.view.removeFromParent()
        weightEdit.view.removeFromParent()
        dustJacketConditionEdit.view.removeFromParent()
        readEventEdit.view.removeFromParent()
    }

    /**
     * Copies each editor's current value into BookPrefs after the base class saves its own values.
     * Quantity is skipped; it is not stored. Dates are stored as separate year, month and day
     * ints.
     */
    override fun saveQuickFillValues() {
        super.saveQuickFillValues()
        prefs.setPrefillFormat(formatEdit.getValue())
        prefs.setPrefillNumberOfPages(numberOfPagesEdit.getIntValue())
        prefs.setPrefillGenres(genreEdit.getValues())
        prefs.setPrefillSubjects(subjectsEdit.getValues())
        prefs.setPrefillLocation(locationEdit.getValue())
        prefs.setPrefillMyRating(myRatingEdit.getValue())
        prefs.setPrefillPublisher(publisherEdit.getValue())
        prefs.setPrefillPublicationDateYear(publicationDateEdit.dateYear)
        prefs.setPrefillPublicationDateMonth(publicationDateEdit.dateMonth)
        prefs.setPrefillPublicationDateDay(publicationDateEdit.dateDay)
        prefs.setPrefillCountry(countryEdit.getValue())
        prefs.setPrefillLanguage(languageEdit.getValue())
        prefs.setPrefillSeries(seriesEdit.getValue())
        prefs.setPrefillIssueNumber(issueNumberEdit.getValue())
        prefs.setPrefillVolume(volumeEdit.getValue())
        prefs.setPrefillEdition(editionEdit.getValue())
        prefs.setPrefillFirstEdition(firstEditionEdit.getValue())
        prefs.setPrefillPrintedBy(printedByEdit.getValue())
        prefs.setPrefillPrinting(printingEdit.getIntValue())
        // getValueMm returns a decimal and toInt drops the fraction, so dimensions are stored as
        // whole millimetres; for example, 152.7 mm is stored as 152 and reloads as 152.
        prefs.setPrefillHeight(heightEdit.getValueMm().toInt())
        prefs.setPrefillWidth(widthEdit.getValueMm().toInt())
        prefs.setPrefillPaperType(paperTypeEdit.getValue())
        prefs.setPrefillOriginalTitle(originalTitleEdit.getValue())
        prefs.setPrefillOriginalSubTitle(originalSubTitleEdit.getValue())
        prefs.setPrefillOriginalPublisher(originalPublisherEdit.getValue())
        prefs.setPrefillOriginalPublicationDateYear(originalPublicationDateEdit.dateYear)
        prefs.setPrefillOriginalPublicationDateMonth(originalPublicationDateEdit.dateMonth)
        prefs.setPrefillOriginalPublicationDateDay(originalPublicationDateEdit.dateDay)
        prefs.setPrefillOriginalCountry(originalCountryEdit.getValue())
        prefs.setPrefillOriginalLanguage(originalLanguageEdit.getValue())
        prefs.setPrefillExtras(extrasEdit.getValues())
        prefs.setPrefillOwner(ownerEdit.getValue())
        // Both the stored purchase date and the use-today flag are saved. On load the flag wins,
        // so a saved date is only shown while the flag is off.
        prefs.setPrefillPurchaseDateYear(purchaseDateEdit.dateYear)
        prefs.setPrefillPurchaseDateMonth(purchaseDateEdit.dateMonth)
        prefs.setPrefillPurchaseDateDay(purchaseDateEdit.dateDay)
        prefs.setPrefillUseTodayAsPurchaseDate(purchaseDateEdit.switchValue)
        prefs.setPrefillPurchasePrice(purchasePriceEdit.getDecimalValue())
        prefs.setPrefillStore(storeEdit.getValue())
        prefs.setPrefillCoverPrice(coverPriceEdit.getDecimalValue())
        prefs.setPrefillCondition(conditionEdit.getValue())
        prefs.setPrefillTags(tagsEdit.getValues())
        prefs.setPrefillNotes(notesEdit.getValue())
        prefs.setPrefillBoxSet(boxSetEdit.getValue())
        prefs.setPrefillSignedBy(signedByEdit.getValues())
        prefs.setPrefillHasDustJacket(hasDustJacketEdit.getValue())
        prefs.setPrefillNumberLine(numberLineEdit.getValue())
        prefs.setPrefillMyValue(myValueEdit.getDecimalValue())
        // From here on, prefs are written through property setters instead of setter methods; the
        // effect is the same kind of store.
        prefs.prefillPublicationPlace = publicationPlaceEdit.getValue()
        prefs.prefillOriginalPublicationPlace = originalPublicationPlaceEdit.getValue()
        prefs.prefillSpineThicknessMm = spineThicknessEdit.getValueMm().toInt()
        // Weight is truncated to whole grams the same way; for example, 412.9 g is stored as 412.
        prefs.prefillWeightGrams = weightEdit.getValueGrams().toInt()
        prefs.prefillDustJacketCondition = dustJacketConditionEdit.getValue()
        // Only the enabled flag, the end date, the end-date-today flag and read-by are saved for
        // the read event. The start-date and reading-status prefs, which clearQuickFillValues
        // resets, are not written here.
        prefs.prefillReadEventEnabled = readEventEdit.readEventEnabled
        prefs.prefillReadEventEndDateYear = readEventEdit.endDateYear
        prefs.prefillReadEventEndDateMonth = readEventEdit.endDateMonth
        prefs.prefillReadEventEndDateDay = readEventEdit.endDateDay
        prefs.prefillReadEventEndDateWithToday = readEventEdit.endDateWithToday
        prefs.prefillReadEventReadBy = readEventEdit.getReadBy()
    }

    /**
     * Loads the stored prefs into the editors after the base class sets its own, reversing
     * saveQuickFillValues field by field. It needs initializeViewsWith to have run and prefs to be
     * set.
     */
    override fun setInitialValues() {
        super.setInitialValues()
        formatEdit.setValue(prefs.getPrefillFormat())
        numberOfPagesEdit.setValue(prefs.getPrefillNumberOfPages())
        genreEdit.setValues(prefs.getPrefillGenres())
        subjectsEdit.setValues(prefs.getPrefillSubjects())
        locationEdit.setValue(prefs.getPrefillLocation())
        // Quantity always starts at 1 on each load, whatever was entered before.
        quantityEdit.setValue(1)
        myRatingEdit.setValue(prefs.getPrefillMyRating())
        publisherEdit.setValue(prefs.getPrefillPublisher())
        val publicationDateYear = prefs.getPrefillPublicationDateYear()
        val publicationDateMonth = prefs.getPrefillPublicationDateMonth()
        val publicationDateDay = prefs.getPrefillPublicationDateDay()
        // Year, month and day are read separately and passed together; a cleared date is stored as
        // 0, 0, 0 by clearQuickFillValues.
        publicationDateEdit.setDate(publicationDateYear, publicationDateMonth, publicationDateDay)
        countryEdit.setValue(prefs.getPrefillCountry())
        languageEdit.setValue(prefs.getPrefillLanguage())
        seriesEdit.setValue(prefs.getPrefillSeries())
        issueNumberEdit.setValue(prefs.getPrefillIssueNumber())
        volumeEdit.setValue(prefs.getPrefillVolume())
        editionEdit.setValue(prefs.getPrefillEdition())
        firstEditionEdit.setValue(prefs.getPrefillFirstEdition())
        printedByEdit.setValue(prefs.getPrefillPrintedBy())
        printingEdit.setValue(prefs.getPrefillPrinting())
        // The stored whole-millimetre int is wrapped in a BigDecimal and shown in the user's
        // current dimension unit, so a change of unit preference changes the display without
        // changing the stored value.
        heightEdit.setValueMm(BigDecimal(prefs.getPrefillHeight()), prefs.getDimensions())
        widthEdit.setValueMm(BigDecimal(prefs.getPrefillWidth()), prefs.getDimensions())
        paperTypeEdit.setValue(prefs.getPrefillPaperType())
        originalTitleEdit.setValue(prefs.getPrefillOriginalTitle())
        originalSubTitleEdit.setValue(prefs.getPrefillOriginalSubTitle())
        originalPublisherEdit.setValue(prefs.getPrefillOriginalPublisher())
        val originalPublicationDateYear = prefs.getPrefillOriginalPublicationDateYear()
        val originalPublicationDateMonth = prefs.getPrefillOriginalPublicationDateMonth()
        val originalPublicationDateDay = prefs.getPrefillOriginalPublicationDateDay()
        originalPublicationDateEdit.setDate(originalPublicationDateYear, originalPublicationDateMonth, originalPublicationDateDay)
        originalCountryEdit.setValue(prefs.getPrefillOriginalCountry())
        originalLanguageEdit.setValue(prefs.getPrefillOriginalLanguage())
        extrasEdit.setValues(prefs.getPrefillExtras())
        ownerEdit.setValue(prefs.getPrefillOwner())
        // The switch is restored first, and the same flag then chooses which date fills the
        // editor.
        purchaseDateEdit.switchValue = prefs.getPrefillUseTodayAsPurchaseDate()
        // With use-today on, today's year, month and day replace any stored purchase date each
        // time the screen loads, so the default follows the calendar. With it off, the stored date
        // is shown as saved.
        if (prefs.getPrefillUseTodayAsPurchaseDate()) {
            val todayYear = CLZUtils.todayYear()
            val todayMonth = CLZUtils.todayMonth()
            val dayOfMonth = CLZUtils.todayDayOfMonth()
            purchaseDateEdit.setDate(todayYear, todayMonth, dayOfMonth)
        } else {
            val purchaseDateYear = prefs.getPrefillPurchaseDateYear()
            val purchaseDateMonth = prefs.getPrefillPurchaseDateMonth()
            val purchaseDateDay = prefs.getPrefillPurchaseDateDay()
            purchaseDateEdit.setDate(purchaseDateYear, purchaseDateMonth, purchaseDateDay)
        }
        purchasePriceEdit.setDecimalValue(prefs.getPrefillPurchasePrice())
        storeEdit.setValue(prefs.getPrefillStore())
        coverPriceEdit.setDecimalValue(prefs.getPrefillCoverPrice())
        conditionEdit.setValue(prefs.getPrefillCondition())
        tagsEdit.setValues(prefs.getPrefillTags())
        notesEdit.setValue(prefs.getPrefillNotes())
        boxSetEdit.setValue(prefs.getPrefillBoxSet())
        signedByEdit.setValues(prefs.getPrefillSignedBy())
        hasDustJacketEdit.setValue(prefs.getPrefillHasDustJacket())
        numberLineEdit.setValue(prefs.getPrefillNumberLine())
        myValueEdit.setDecimalValue(prefs.getPrefillMyValue())
        publicationPlaceEdit.setValue(prefs.prefillPublicationPlace)
        originalPublicationPlaceEdit.setValue(prefs.prefillOriginalPublicationPlace)
        spineThicknessEdit.setValueMm(BigDecimal(prefs.prefillSpineThicknessMm), prefs.getDimensions())
        // The !! means prefs.getWeightUnit() must return a non-null unit here; a null unit throws
        // NullPointerException before the weight is shown.
        weightEdit.setValueGrams(BigDecimal(prefs.prefillWeightGrams), prefs.getWeightUnit()!!)
        dustJacketConditionEdit.setValue(prefs.prefillDustJacketCondition)
        // Read-event values are restored in the order enabled flag, end date, end-date-today flag,
        // then read-by.
        readEventEdit.setReadEventEnabled(prefs.prefillReadEventEnabled)
        readEventEdit.setEndDate(prefs.prefillReadEventEndDateYear, prefs.prefillReadEventEndDateMonth, prefs.prefillReadEventEndDateDay)
        readEventEdit.setEndDateToday(prefs.prefillReadEventEndDateWithToday)
        readEventEdit.setReadBy(prefs.prefillReadEventReadBy)
    }

    override fun copyFieldDefaultsToPrefill() {
    }

    /**
     * Resets every stored book pre-fill value to empty: null for lookups, text and prices, 0 for
     * numbers, dimensions and date parts, empty lists for multi-value fields and false for
     * switches. It writes prefs only and does not refresh the editors; they show the cleared
     * values only after setInitialValues reloads them.
     */
    override fun clearQuickFillValues() {
        prefs.setPrefillFormat(null)
        // Zero is the cleared value for numbers, so a zero page count, printing, height or width
        // reads back as empty.
        prefs.setPrefillNumberOfPages(0)
        prefs.setPrefillGenres(listOf())
        prefs.setPrefillSubjects(listOf())
        prefs.setPrefillLocation(null)
        prefs.setPrefillMyRating(0)
        prefs.setPrefillPublisher(null)
        prefs.setPrefillPublicationDateYear(0)
        prefs.setPrefillPublicationDateMonth(0)
        prefs.setPrefillPublicationDateDay(0)
        prefs.setPrefillCountry(null)
        prefs.setPrefillLanguage(null)
        prefs.setPrefillSeries(null)
        prefs.setPrefillIssueNumber(null)
        prefs.setPrefillVolume(null)
        prefs.setPrefillEdition(null)
        prefs.setPrefillFirstEdition(false)
        prefs.setPrefillPrintedBy(null)
        prefs.setPrefillPrinting(0)
        prefs.setPrefillHeight(0)
        prefs.setPrefillWidth(0)
        prefs.setPrefillPaperType(null)
        prefs.setPrefillOriginalTitle(null)
        prefs.setPrefillOriginalSubTitle(null)
        prefs.setPrefillOriginalPublisher(null)
        prefs.setPrefillOriginalPublicationDateYear(0)
        prefs.setPrefillOriginalPublicationDateMonth(0)
        prefs.setPrefillOriginalPublicationDateDay(0)
        prefs.setPrefillOriginalCountry(null)
        prefs.setPrefillOriginalLanguage(null)
        prefs.setPrefillExtras(listOf())
        prefs.setPrefillOwner(null)
        prefs.setPrefillPurchaseDateYear(0)
        prefs.setPrefillPurchaseDateMonth(0)
        prefs.setPrefillPurchaseDateDay(0)
        // Turning off use-today means the next load shows the stored purchase date, which is now
        // 0, 0, 0.
        prefs.setPrefillUseTodayAsPurchaseDate(false)
        prefs.setPrefillPurchasePrice(null)
        prefs.setPrefillStore(null)
        prefs.setPrefillCoverPrice(null)
        prefs.setPrefillCondition(null)
        prefs.setPrefillTags(listOf())
        prefs.setPrefillNotes(null)
        prefs.setPrefillBoxSet(null)
        prefs.setPrefillSignedBy(listOf())
        prefs.setPrefillHasDustJacket(false)
        prefs.setPrefillNumberLine(null)
        prefs.setPrefillMyValue(null)
        prefs.prefillPublicationPlace = null
        prefs.prefillOriginalPublicationPlace = null
        prefs.prefillSpineThicknessMm = 0
        prefs.prefillWeightGrams = 0
        prefs.prefillDustJacketCondition = null
        prefs.prefillReadEventEnabled = false
        // Reading status and the read-event start date are reset here as well, although
        // saveQuickFillValues never writes them.
        prefs.setPrefillReadEventReadingStatus(ReadingStatus.NO_STATUS)
        prefs.prefillReadEventStartDateYear = 0
        prefs.prefillReadEventStartDateMonth = 0
        prefs.prefillReadEventStartDateDay = 0
        prefs.prefillReadEventStartDateWithToday = false
        prefs.prefillReadEventEndDateYear = 0
        prefs.prefillReadEventEndDateMonth = 0
        prefs.prefillReadEventEndDateDay = 0
        prefs.prefillReadEventEndDateWithToday = false
        prefs.prefillReadEventReadBy = null
        // Clears the user-defined field pre-fill values by storing an empty list, which finishes
        // the reset beyond the fixed book fields.
        prefs.setUdfPrefillValues(listOf())
    }
}
