/*
 * Builds the Details tab of the book editor from twenty-six fields of several kinds: lookups,
 * text, number, switch, size, weight, duration, a date and one multiple lookup, all created in
 * onCreateView. loadFromCollectible and saveToCollectible move data between a Book and the fields,
 * keeping sizes in millimetres and weight in grams while the fields show the units chosen in the
 * preferences. recordInitialValues stores a baseline in the view model, and getModifiedFieldNames
 * compares the fields against it. saveCurrentValuesToViewModel and loadValuesFromViewModel carry
 * edits across a rebuild of the views, and the two layout methods arrange the same field objects
 * in rows, up to two on phones and up to four on tablets.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.renvinia.CLZUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.add.PreFillDataBooks
import com.renvinia.android.add.PrefillData
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Country
import com.renvinia.android.entity.Edition
import com.renvinia.android.entity.Extra
import com.renvinia.android.entity.Language
import com.renvinia.android.entity.PaperType
import com.renvinia.android.entity.PrintedBy
import com.renvinia.android.entity.PublicationPlace
import com.renvinia.android.entity.Publisher
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.Volume
import com.renvinia.android.enums.WeightUnit
import com.renvinia.android.util.notEqualsIgnoreNull
import java.math.BigDecimal

/**
 * Details tab: series and edition data, the physical book (size, weight, paper), the audiobook
 * fields, library classifications and the original edition.
 */
class EditDetailsFragment : EditBaseFragmentMaterial() {

    /**
     * Read once when the fragment object is built. The dimension and weight settings are looked up
     * from it on every load, so a preference change shows the next time values are loaded.
     */
    private val bookPrefs: BookPrefs = CLZApplicationBooks.getInstance().prefs

    /**
     * Created lazily on first access and scoped to this fragment.
     */
    private val viewModel by viewModels<MyViewModel>()

    /**
     * All of these are assigned in onCreateView. Any method below that runs earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var seriesEdit: EditLookUpItem
    private lateinit var issueNumberEdit: EditTextField
    private lateinit var volumeEdit: EditLookUpItem
    private lateinit var editionEdit: EditLookUpItem
    private lateinit var firstEditionEdit: EditSwitchView
    private lateinit var printedByEdit: EditLookUpItem
    private lateinit var printingEdit: EditNumberField
    private lateinit var numberLineEdit: EditTextField
    private lateinit var paperTypeEdit: EditLookUpItem
    private lateinit var heightEdit: EditDimensionField
    private lateinit var widthEdit: EditDimensionField
    private lateinit var spineThicknessEdit: EditDimensionField
    private lateinit var weightEdit: EditWeightUnitField
    private lateinit var extrasEdit: EditMultipleLookUpItem
    private lateinit var audioBookLengthEdit: EditDurationField
    private lateinit var abridgedEdit: EditSwitchView
    private lateinit var deweyEdit: EditTextField
    private lateinit var locClassificationEdit: EditTextField
    private lateinit var locControlNumberEdit: EditTextField
    private lateinit var originalTitleEdit: EditTextField
    private lateinit var originalSubTitleEdit: EditTextField
    private lateinit var originalPublisherEdit: EditLookUpItem
    /**
     * Internal rather than private, so other code in the same module can reach the date view.
     */
    internal lateinit var originalPublicationDateEdit: EditDateView
    private lateinit var originalPublicationPlaceEdit: EditLookUpItem
    private lateinit var originalCountryEdit: EditLookUpItem
    private lateinit var originalLanguageEdit: EditLookUpItem

    override fun getTabTitle(): String = "Details"

    /**
     * The nine single-value lookups, built into a new list on each call. Extras is returned
     * separately, and the text, number, switch, size, weight, duration and date fields are in
     * neither list.
     */
    override fun getAllEditLookUpItemFields(): List<EditLookUpItem> = listOf(
        seriesEdit,
        volumeEdit,
        editionEdit,
        printedByEdit,
        paperTypeEdit,
        originalPublisherEdit,
        originalPublicationPlaceEdit,
        originalCountryEdit,
        originalLanguageEdit
    )

    /**
     * Extras is the only multiple-value lookup on this tab.
     */
    override fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> = listOf(extrasEdit)

    /**
     * Every field is validated in turn. For the date view, validateValue does nothing; its check
     * happens in getCantSaveMessages instead.
     */
    override fun validateInputs() {
        seriesEdit.validateValue()
        issueNumberEdit.validateValue()
        volumeEdit.validateValue()
        editionEdit.validateValue()
        firstEditionEdit.validateValue()
        printedByEdit.validateValue()
        printingEdit.validateValue()
        numberLineEdit.validateValue()
        paperTypeEdit.validateValue()
        heightEdit.validateValue()
        widthEdit.validateValue()
        spineThicknessEdit.validateValue()
        weightEdit.validateValue()
        extrasEdit.validateValue()
        audioBookLengthEdit.validateValue()
        abridgedEdit.validateValue()
        deweyEdit.validateValue()
        locClassificationEdit.validateValue()
        locControlNumberEdit.validateValue()
        originalTitleEdit.validateValue()
        originalSubTitleEdit.validateValue()
        originalPublisherEdit.validateValue()
        originalPublicationDateEdit.validateValue()
        originalPublicationPlaceEdit.validateValue()
        originalCountryEdit.validateValue()
        originalLanguageEdit.validateValue()
    }

    /**
     * Only the views are reset; the view model's baseline keeps what was recorded.
     */
    override fun clearViews() {
        seriesEdit.clearValue()
        issueNumberEdit.clearValue()
        volumeEdit.clearValue()
        editionEdit.clearValue()
        firstEditionEdit.clearValue()
        printedByEdit.clearValue()
        printingEdit.clearValue()
        numberLineEdit.clearValue()
        paperTypeEdit.clearValue()
        heightEdit.clearValue()
        widthEdit.clearValue()
        spineThicknessEdit.clearValue()
        weightEdit.clearValue()
        extrasEdit.clearValue()
        audioBookLengthEdit.clearValue()
        abridgedEdit.clearValue()
        deweyEdit.clearValue()
        locClassificationEdit.clearValue()
        locControlNumberEdit.clearValue()
        originalTitleEdit.clearValue()
        originalSubTitleEdit.clearValue()
        originalPublisherEdit.clearValue()
        originalPublicationDateEdit.clearValue()
        originalPublicationPlaceEdit.clearValue()
        originalCountryEdit.clearValue()
        originalLanguageEdit.clearValue()
    }

    /**
     * Detaches each field so the layout methods can place the same objects in a new hierarchy,
     * because Android does not allow adding a view that still has a parent.
     */
    override fun removeEditViewsFromParent() {
        seriesEdit.removeFromParent()
        issueNumberEdit.removeFromParent()
        volumeEdit.removeFromParent()
        editionEdit.removeFromParent()
        firstEditionEdit.removeFromParent()
        printedByEdit.removeFromParent()
        printingEdit.removeFromParent()
        numberLineEdit.removeFromParent()
        paperTypeEdit.removeFromParent()
        heightEdit.removeFromParent()
        widthEdit.removeFromParent()
        spineThicknessEdit.removeFromParent()
        weightEdit.removeFromParent()
        extrasEdit.removeFromParent()
        audioBookLengthEdit.removeFromParent()
        abridgedEdit.removeFromParent()
        deweyEdit.removeFromParent()
        locClassificationEdit.removeFromParent()
        locControlNumberEdit.removeFromParent()
        originalTitleEdit.removeFromParent()
        originalSubTitleEdit.removeFromParent()
        originalPublisherEdit.removeFromParent()
        originalPublicationDateEdit.removeFromParent()
        originalPublicationPlaceEdit.removeFromParent()
        originalCountryEdit.removeFromParent()
        originalLanguageEdit.removeFromParent()
    }

    /**
     * Every lateinit field is assigned here, before the base onCreateView builds the hierarchy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        // Each lookup gets its entity class, which decides which kind of value its pick list
        // offers.
        seriesEdit = EditLookUpItem(context, "Series", LookUpItemListenerImpl(Series::class.java))
        issueNumberEdit = EditTextField(context, "Issue Number")
        volumeEdit = EditLookUpItem(context, "Volume", LookUpItemListenerImpl(Volume::class.java))
        editionEdit = EditLookUpItem(context, "Edition", LookUpItemListenerImpl(Edition::class.java))
        firstEditionEdit = EditSwitchView(context, "First Edition")
        printedByEdit = EditLookUpItem(context, "Printed By", LookUpItemListenerImpl(PrintedBy::class.java))
        printingEdit = EditNumberField(context, "Printing")
        numberLineEdit = EditTextField(context, "Number Line")
        paperTypeEdit = EditLookUpItem(context, "Paper Type", LookUpItemListenerImpl(PaperType::class.java))
        heightEdit = EditDimensionField(context, "Height")
        widthEdit = EditDimensionField(context, "Width")
        spineThicknessEdit = EditDimensionField(context, "Spine Thickness")
        weightEdit = EditWeightUnitField(context, "Weight")
        // Extras passes false here, where the Credits tab passes true for all its lists.
        extrasEdit = EditMultipleLookUpItem(context, "Extras", false, MultipleLookUpItemFieldListenerImpl(Extra::class.java))
        // The duration field gets its title through the property instead of the constructor.
        audioBookLengthEdit = EditDurationField(context)
        audioBookLengthEdit.title = "Audiobook Length"
        abridgedEdit = EditSwitchView(context, "Abridged")
        deweyEdit = EditTextField(context, "Dewey")
        locClassificationEdit = EditTextField(context, "LoC Classification")
        locControlNumberEdit = EditTextField(context, "LoC Control Number")
        originalTitleEdit = EditTextField(context, "Original Title")
        originalSubTitleEdit = EditTextField(context, "Original Sub Title")
        // The original-edition lookups share their pick lists with the Main tab's publisher,
        // publication place, country and language.
        originalPublisherEdit = EditLookUpItem(context, "Original Publisher", LookUpItemListenerImpl(Publisher::class.java))
        // The date view opens a picker through PublicationDateListener, which is given this
        // fragment.
        originalPublicationDateEdit = EditDateView(context, "Original Publication Date", PublicationDateListener(this))
        originalPublicationPlaceEdit = EditLookUpItem(context, "Original Publication Place", LookUpItemListenerImpl(PublicationPlace::class.java))
        originalCountryEdit = EditLookUpItem(context, "Original Country", LookUpItemListenerImpl(Country::class.java))
        originalLanguageEdit = EditLookUpItem(context, "Original Language", LookUpItemListenerImpl(Language::class.java))

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Falls back to grams when the preferences hold no weight unit. It is read again on every
     * access.
     */
    private val weightUnit: WeightUnit
        get() = bookPrefs.getWeightUnit() ?: WeightUnit.GRAMS

    /**
     * Sizes are kept in millimetres and the weight in grams; the fields show them in the units
     * chosen in the preferences.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        // Any non-Book collectible leaves the views as they were.
        val book = collectible as? Book ?: return

        // Lookups and text fields take the book's strings directly, with no conversion.
        seriesEdit.value = book.seriesString
        issueNumberEdit.value = book.getIssueNumber()
        volumeEdit.value = book.volumeString
        editionEdit.value = book.editionString
        firstEditionEdit.value = book.isFirstEdition()
        printedByEdit.value = book.printedByString
        printingEdit.setValue(book.getPrintNumber())
        numberLineEdit.value = book.getNumberLine()
        paperTypeEdit.value = book.paperTypeString
        // Each size goes in as millimetres together with the dimension setting, which decides the
        // unit the field shows.
        heightEdit.setValue(book.heightMm, bookPrefs.getDimensions())
        widthEdit.setValue(book.widthMm, bookPrefs.getDimensions())
        spineThicknessEdit.setValue(book.spineThicknessMm, bookPrefs.getDimensions())
        // The weight goes in as grams and is shown in weightUnit.
        weightEdit.setValue(book.weightGrams, weightUnit)
        extrasEdit.setValues(book.extraStringList)
        audioBookLengthEdit.setValue(book.audioBookLength)
        abridgedEdit.value = book.isAbridged()
        deweyEdit.value = book.getDewey()
        locClassificationEdit.value = book.getLoC()
        locControlNumberEdit.value = book.getLoCControlNumber()
        originalTitleEdit.value = book.getOriginalTitle()
        originalSubTitleEdit.value = book.getOriginalSubtitle()
        originalPublisherEdit.value = book.originalPublisherString
        // setDate writes all three parts and notifies its value listener once, after the last one
        // is set.
        originalPublicationDateEdit.setDate(book.getOriginalPublicationDateYear(), book.getOriginalPublicationDateMonth(), book.getOriginalPublicationDateDay())
        originalPublicationPlaceEdit.value = book.originalPublicationPlaceString
        originalCountryEdit.value = book.originalCountryString
        originalLanguageEdit.value = book.originalLanguageString
    }

    override fun saveToCollectible(collectible: Collectible) {
        val book = collectible as? Book ?: return

        book.setSeries(seriesEdit.value)
        book.setIssueNumber(issueNumberEdit.value)
        book.setVolume(volumeEdit.value)
        book.setEdition(editionEdit.value)
        book.setFirstEdition(firstEditionEdit.value)
        book.setPrintedBy(printedByEdit.value)
        book.setPrintNumber(printingEdit.intValue)
        book.setNumberLine(numberLineEdit.value)
        book.setPaperType(paperTypeEdit.value)
        // Sizes and weight are read back in millimetres and grams, whatever unit the fields show.
        book.heightMm = heightEdit.valueMm
        book.widthMm = widthEdit.valueMm
        book.spineThicknessMm = spineThicknessEdit.valueMm
        book.weightGrams = weightEdit.valueGrams
        book.setExtras(extrasEdit.values)
        book.audioBookLength = audioBookLengthEdit.value
        book.setAbridged(abridgedEdit.value)
        book.setDewey(deweyEdit.value)
        book.setLoC(locClassificationEdit.value)
        book.setLoCControlNumber(locControlNumberEdit.value)
        book.setOriginalTitle(originalTitleEdit.value)
        book.setOriginalSubtitle(originalSubTitleEdit.value)
        book.setOriginalPublisher(originalPublisherEdit.value)
        // The date parts are saved one by one, with 0 for an unset part. Only getCantSaveMessages
        // rejects a day without a month or a month without a year.
        book.setOriginalPublicationDateYear(originalPublicationDateEdit.dateYear)
        book.setOriginalPublicationDateMonth(originalPublicationDateEdit.dateMonth)
        book.setOriginalPublicationDateDay(originalPublicationDateEdit.dateDay)
        book.setOriginalPublicationPlace(originalPublicationPlaceEdit.value)
        book.setOriginalCountry(originalCountryEdit.value)
        book.setOriginalLanguage(originalLanguageEdit.value)
    }

    override fun saveCurrentValuesToViewModel() {
        // Holds the edits in progress so loadValuesFromViewModel can restore them after the views
        // are rebuilt. Sizes are stored as millimetres and weight as grams, so a unit change in
        // between keeps the amount.
        viewModel.series = seriesEdit.value
        viewModel.issueNumber = issueNumberEdit.value
        viewModel.volume = volumeEdit.value
        viewModel.edition = editionEdit.value
        viewModel.firstEdition = firstEditionEdit.value
        viewModel.printedBy = printedByEdit.value
        viewModel.printing = printingEdit.intValue
        viewModel.numberLine = numberLineEdit.value
        viewModel.paperType = paperTypeEdit.value
        viewModel.heightMm = heightEdit.valueMm
        viewModel.widthMm = widthEdit.valueMm
        viewModel.spineThicknessMm = spineThicknessEdit.valueMm
        viewModel.weightGrams = weightEdit.valueGrams
        viewModel.extras = extrasEdit.values
        viewModel.audioBookLength = audioBookLengthEdit.value
        viewModel.abridged = abridgedEdit.value
        viewModel.dewey = deweyEdit.value
        viewModel.locClassification = locClassificationEdit.value
        viewModel.locControlNumber = locControlNumberEdit.value
        viewModel.originalTitle = originalTitleEdit.value
        viewModel.originalSubTitle = originalSubTitleEdit.value
        viewModel.originalPublisher = originalPublisherEdit.value
        viewModel.originalPublicationDateYear = originalPublicationDateEdit.dateYear
        viewModel.originalPublicationDateMonth = originalPublicationDateEdit.dateMonth
        viewModel.originalPublicationDateDay = originalPublicationDateEdit.dateDay
        viewModel.originalPublicationPlace = originalPublicationPlaceEdit.value
        viewModel.originalCountry = originalCountryEdit.value
        viewModel.originalLanguage = originalLanguageEdit.value
    }

    override fun loadValuesFromViewModel() {
        // Restores from the current-value fields. Before saveCurrentValuesToViewModel has run,
        // these hold their null, false, 0, zero and empty defaults and would wipe the fields.
        seriesEdit.value = viewModel.series
        issueNumberEdit.value = viewModel.issueNumber
        volumeEdit.value = viewModel.volume
        editionEdit.value = viewModel.edition
        firstEditionEdit.value = viewModel.firstEdition
        printedByEdit.value = viewModel.printedBy
        printingEdit.setValue(viewModel.printing)
        numberLineEdit.value = viewModel.numberLine
        paperTypeEdit.value = viewModel.paperType
        // Sizes are shown again in the dimension setting that is current now, which may differ
        // from the one in use when they were saved.
        heightEdit.setValue(viewModel.heightMm, bookPrefs.getDimensions())
        widthEdit.setValue(viewModel.widthMm, bookPrefs.getDimensions())
        spineThicknessEdit.setValue(viewModel.spineThicknessMm, bookPrefs.getDimensions())
        weightEdit.setValue(viewModel.weightGrams, weightUnit)
        extrasEdit.setValues(viewModel.extras)
        audioBookLengthEdit.setValue(viewModel.audioBookLength)
        abridgedEdit.value = viewModel.abridged
        deweyEdit.value = viewModel.dewey
        locClassificationEdit.value = viewModel.locClassification
        locControlNumberEdit.value = viewModel.locControlNumber
        originalTitleEdit.value = viewModel.originalTitle
        originalSubTitleEdit.value = viewModel.originalSubTitle
        originalPublisherEdit.value = viewModel.originalPublisher
        originalPublicationDateEdit.setDate(viewModel.originalPublicationDateYear, viewModel.originalPublicationDateMonth, viewModel.originalPublicationDateDay)
        originalPublicationPlaceEdit.value = viewModel.originalPublicationPlace
        originalCountryEdit.value = viewModel.originalCountry
        originalLanguageEdit.value = viewModel.originalLanguage
    }

    /**
     * The baseline is read back from the views, so it has gone through the same conversions that
     * getModifiedFieldNames compares against.
     */
    override fun recordInitialValues() {
        viewModel.initialSeries = seriesEdit.value
        viewModel.initialIssueNumber = issueNumberEdit.value
        viewModel.initialVolume = volumeEdit.value
        viewModel.initialEdition = editionEdit.value
        viewModel.initialFirstEdition = firstEditionEdit.value
        viewModel.initialPrintedBy = printedByEdit.value
        // Printing is recorded as the field's int value, the same form that getModifiedFieldNames
        // compares.
        viewModel.initialPrinting = printingEdit.intValue
        viewModel.initialNumberLine = numberLineEdit.value
        viewModel.initialPaperType = paperTypeEdit.value
        // Sizes and weight are recorded in millimetres and grams, so the baseline does not depend
        // on the unit shown.
        viewModel.initialHeightMm = heightEdit.valueMm
        viewModel.initialWidthMm = widthEdit.valueMm
        viewModel.initialSpineThicknessMm = spineThicknessEdit.valueMm
        viewModel.initialWeightGrams = weightEdit.valueGrams
        viewModel.initialExtras = extrasEdit.values
        viewModel.initialAudioBookLength = audioBookLengthEdit.value
        viewModel.initialAbridged = abridgedEdit.value
        viewModel.initialDewey = deweyEdit.value
        viewModel.initialLocClassification = locClassificationEdit.value
        viewModel.initialLocControlNumber = locControlNumberEdit.value
        viewModel.initialOriginalTitle = originalTitleEdit.value
        viewModel.initialOriginalSubTitle = originalSubTitleEdit.value
        viewModel.initialOriginalPublisher = originalPublisherEdit.value
        // The three date parts are recorded separately to match the three separate comparisons in
        // getModifiedFieldNames.
        viewModel.initialOriginalPublicationDateYear = originalPublicationDateEdit.dateYear
        viewModel.initialOriginalPublicationDateMonth = originalPublicationDateEdit.dateMonth
        viewModel.initialOriginalPublicationDateDay = originalPublicationDateEdit.dateDay
        viewModel.initialOriginalPublicationPlace = originalPublicationPlaceEdit.value
        viewModel.initialOriginalCountry = originalCountryEdit.value
        viewModel.initialOriginalLanguage = originalLanguageEdit.value
    }

    override fun getModifiedFieldNames(): List<String> {
        // Names are added in the field order of the view model, not in either layout's order.
        val modifiedFields = ArrayList<String>()

        // String fields go through notEqualsIgnoreNull, while the boolean and int fields use plain
        // !=.
        if (notEqualsIgnoreNull(viewModel.initialSeries, seriesEdit.value)) modifiedFields.add("Series")
        if (notEqualsIgnoreNull(viewModel.initialIssueNumber, issueNumberEdit.value)) modifiedFields.add("Issue Number")
        if (notEqualsIgnoreNull(viewModel.initialVolume, volumeEdit.value)) modifiedFields.add("Volume")
        if (notEqualsIgnoreNull(viewModel.initialEdition, editionEdit.value)) modifiedFields.add("Edition")
        if (viewModel.initialFirstEdition != firstEditionEdit.value) modifiedFields.add("First Edition")
        if (notEqualsIgnoreNull(viewModel.initialPrintedBy, printedByEdit.value)) modifiedFields.add("Printed By")
        if (viewModel.initialPrinting != printingEdit.intValue) modifiedFields.add("Printing")
        if (notEqualsIgnoreNull(viewModel.initialNumberLine, numberLineEdit.value)) modifiedFields.add("Number Line")
        if (notEqualsIgnoreNull(viewModel.initialPaperType, paperTypeEdit.value)) modifiedFields.add("Paper Type")
        // BigDecimal.compareTo ignores scale, so 10.0 and 10.00 millimetres count as unchanged,
        // where equals would report a change.
        if (viewModel.initialHeightMm.compareTo(heightEdit.valueMm) != 0) modifiedFields.add("Height")
        if (viewModel.initialWidthMm.compareTo(widthEdit.valueMm) != 0) modifiedFields.add("Width")
        if (viewModel.initialSpineThicknessMm.compareTo(spineThicknessEdit.valueMm) != 0) modifiedFields.add("Spine Thickness")
        if (viewModel.initialWeightGrams.compareTo(weightEdit.valueGrams) != 0) modifiedFields.add("Weight")
        // List comparison is order-sensitive, so [A, B] against [B, A] counts as a change.
        if (viewModel.initialExtras != extrasEdit.values) modifiedFields.add("Extras")
        if (viewModel.initialAudioBookLength != audioBookLengthEdit.value) modifiedFields.add("Audiobook Length")
        if (viewModel.initialAbridged != abridgedEdit.value) modifiedFields.add("Abridged")
        if (notEqualsIgnoreNull(viewModel.initialDewey, deweyEdit.value)) modifiedFields.add("Dewey")
        if (notEqualsIgnoreNull(viewModel.initialLocClassification, locClassificationEdit.value)) modifiedFields.add("LoC Classification")
        if (notEqualsIgnoreNull(viewModel.initialLocControlNumber, locControlNumberEdit.value)) modifiedFields.add("LoC Control Number")
        if (notEqualsIgnoreNull(viewModel.initialOriginalTitle, originalTitleEdit.value)) modifiedFields.add("Original Title")
        if (notEqualsIgnoreNull(viewModel.initialOriginalSubTitle, originalSubTitleEdit.value)) modifiedFields.add("Original Sub Title")
        if (notEqualsIgnoreNull(viewModel.initialOriginalPublisher, originalPublisherEdit.value)) modifiedFields.add("Original Publisher")
        // Each date part is compared on its own. Changing 2001-05 to 2001-06 reports only
        // "Original Publication Date Month".
        if (viewModel.initialOriginalPublicationDateYear != originalPublicationDateEdit.dateYear) modifiedFields.add("Original Publication Date Year")
        if (viewModel.initialOriginalPublicationDateMonth != originalPublicationDateEdit.dateMonth) modifiedFields.add("Original Publication Date Month")
        if (viewModel.initialOriginalPublicationDateDay != originalPublicationDateEdit.dateDay) modifiedFields.add("Original Publication Date Day")
        if (notEqualsIgnoreNull(viewModel.initialOriginalPublicationPlace, originalPublicationPlaceEdit.value)) modifiedFields.add("Original Publication Place")
        if (notEqualsIgnoreNull(viewModel.initialOriginalCountry, originalCountryEdit.value)) modifiedFields.add("Original Country")
        if (notEqualsIgnoreNull(viewModel.initialOriginalLanguage, originalLanguageEdit.value)) modifiedFields.add("Original Language")

        return modifiedFields
    }

    /**
     * The entered original publication date is checked as a whole, like the Main tab's date.
     */
    override fun getCantSaveMessages(): List<String> {
        // Empty unless the date is inconsistent. Day 5 with month 0, or month 3 with year 0, adds
        // the message; 0, 0, 0 (no date) passes.
        val cantSaveMessages = ArrayList<String>()
        if (!originalPublicationDateEdit.enteredDateIsValid()) cantSaveMessages.add("Entered original publication date is invalid")
        return cantSaveMessages
    }

    /**
     * Only non-null prefill values overwrite a field; sizes and weight come as whole millimetres
     * and grams.
     */
    override fun applyPrefill(data: PrefillData) {
        // Other prefill types are ignored, and every field keeps its value.
        val prefillDataBooks = data as? PreFillDataBooks ?: return

        prefillDataBooks.series?.let { seriesEdit.value = it }
        prefillDataBooks.issueNumber?.let { issueNumberEdit.value = it }
        prefillDataBooks.volume?.let { volumeEdit.value = it }
        prefillDataBooks.edition?.let { editionEdit.value = it }
        // Applied whenever the value is non-null, so a prefilled false also overwrites the switch.
        prefillDataBooks.firstEdition?.let { firstEditionEdit.value = it }
        prefillDataBooks.printedBy?.let { printedByEdit.value = it }
        prefillDataBooks.printing?.let { printingEdit.setValue(it) }
        prefillDataBooks.numberLine?.let { numberLineEdit.value = it }
        prefillDataBooks.paperType?.let { paperTypeEdit.value = it }
        // BigDecimal(it) turns the whole number into an exact decimal that is passed as
        // millimetres with the current dimension setting. For example, 150 becomes 150 mm shown in
        // the chosen unit.
        prefillDataBooks.height?.let { heightEdit.setValue(BigDecimal(it), bookPrefs.getDimensions()) }
        prefillDataBooks.width?.let { widthEdit.setValue(BigDecimal(it), bookPrefs.getDimensions()) }
        prefillDataBooks.spineThicknessMm?.let { spineThicknessEdit.setValue(BigDecimal(it), bookPrefs.getDimensions()) }
        // The weight is taken as grams and then shown in weightUnit.
        prefillDataBooks.weightGrams?.let { weightEdit.setValue(BigDecimal(it), weightUnit) }
        // A non-null extras list replaces the whole field rather than adding to it.
        prefillDataBooks.extras?.let { extrasEdit.setValues(it) }
        // Prefill sets no audiobook length, abridged flag, Dewey or LoC value, so those fields
        // keep what they held.
        prefillDataBooks.originalTitle?.let { originalTitleEdit.value = it }
        prefillDataBooks.originalSubTitle?.let { originalSubTitleEdit.value = it }
        prefillDataBooks.originalPublisher?.let { originalPublisherEdit.value = it }
        // Missing month or day falls back to 0
        prefillDataBooks.originalPublicationDateYear?.let { year ->
            originalPublicationDateEdit.setDate(year, prefillDataBooks.originalPublicationDateMonth ?: 0, prefillDataBooks.originalPublicationDateDay ?: 0)
        }
        // The date block above runs only for a non-null year, so a month or day without a year is
        // ignored. Year 1999 with month 3 and no day gives 1999-03.
        prefillDataBooks.originalPublicationPlace?.let { originalPublicationPlaceEdit.value = it }
        prefillDataBooks.originalCountry?.let { originalCountryEdit.value = it }
        prefillDataBooks.originalLanguage?.let { originalLanguageEdit.value = it }
    }

    /////
    // layout
    /////

    private fun newRow(context: Context): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        // Weight 0 lets each row take its own wrapped height inside the vertical column.
        layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)
    }

    /**
     * Puts the views side by side, each with width 0 and weight 1, so they split the row evenly.
     * Switches and the duration field get the fixed 54dp height the other tabs give them.
     */
    private fun addRow(parent: LinearLayout, vararg views: View) {
        // Creates a fresh row on each call, so each call adds exactly one line to parent.
        val row = newRow(parent.context)
        for (view in views) {
            // Only switches and the duration field get the fixed height; every other view wraps
            // its content.
            val fixedHeight = view is EditSwitchView || view is EditDurationField
            // Example: in the tablet size row the four views each get a quarter of the width. A
            // switch would be 54dp tall with margins 4, 7, 4, 2 instead of 4, 2, 4, 2.
            view.layoutParams = LinearLayout.LayoutParams(0, if (fixedHeight) CLZUtils.convertDpToPixel(54) else WRAP_CONTENT, 1.0f).apply {
                if (fixedHeight) setMarginsDp(4, 7, 4, 2) else setMarginsDp(4, 2, 4, 2)
            }
            row.addView(view)
        }
        parent.addView(row)
    }

    /**
     * Fields go in rows of two, with six fields alone on a line. The ScrollView lets the column
     * grow taller than the screen.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        val scrollView = ScrollView(context)
        val vlContent = LinearLayout(context)
        scrollView.addView(vlContent)
        vlContent.orientation = LinearLayout.VERTICAL

        addRow(vlContent, seriesEdit, issueNumberEdit)
        addRow(vlContent, volumeEdit, editionEdit)
        addRow(vlContent, firstEditionEdit, printingEdit)
        addRow(vlContent, printedByEdit, numberLineEdit)
        // Single fields take the whole width with the shared standardMarginParams instead of going
        // through addRow.
        vlContent.addView(paperTypeEdit, standardMarginParams)
        addRow(vlContent, heightEdit, widthEdit)
        addRow(vlContent, spineThicknessEdit, weightEdit)
        vlContent.addView(extrasEdit, standardMarginParams)
        // The duration field and the switch share this row, both at the fixed height that addRow
        // gives them.
        addRow(vlContent, audioBookLengthEdit, abridgedEdit)
        vlContent.addView(deweyEdit, standardMarginParams)
        addRow(vlContent, locClassificationEdit, locControlNumberEdit)
        vlContent.addView(originalTitleEdit, standardMarginParams)
        vlContent.addView(originalSubTitleEdit, standardMarginParams)
        addRow(vlContent, originalPublisherEdit, originalPublicationDateEdit)
        vlContent.addView(originalPublicationPlaceEdit, standardMarginParams)
        addRow(vlContent, originalCountryEdit, originalLanguageEdit)

        return scrollView
    }

    /**
     * The same field objects as the phone layout, in wider rows. removeEditViewsFromParent must
     * have detached them from any earlier hierarchy.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val scrollView = ScrollView(context)
        val vlContent = LinearLayout(context)
        scrollView.addView(vlContent)
        vlContent.orientation = LinearLayout.VERTICAL

        // Rows hold up to three fields, or four for the sizes and weight, each splitting the width
        // evenly.
        addRow(vlContent, seriesEdit, issueNumberEdit, volumeEdit)
        addRow(vlContent, editionEdit, firstEditionEdit, printingEdit)
        addRow(vlContent, printedByEdit, numberLineEdit, paperTypeEdit)
        addRow(vlContent, heightEdit, widthEdit, spineThicknessEdit, weightEdit)
        // Extras keeps a full-width row of its own on both layouts.
        vlContent.addView(extrasEdit, standardMarginParams)
        addRow(vlContent, audioBookLengthEdit, abridgedEdit)
        addRow(vlContent, deweyEdit, locClassificationEdit, locControlNumberEdit)
        addRow(vlContent, originalTitleEdit, originalSubTitleEdit)
        addRow(vlContent, originalPublisherEdit, originalPublicationDateEdit, originalPublicationPlaceEdit)
        addRow(vlContent, originalCountryEdit, originalLanguageEdit)

        return scrollView
    }

    /**
     * The initial* values are the baseline for getModifiedFieldNames; the others hold the edits
     * while the views are rebuilt. Sizes are in millimetres and the weight in grams.
     */
    class MyViewModel(handle: SavedStateHandle) : ViewModel() {
        // initial values
        var initialSeries by handle.delegate<String?>(null)
        /**
         * Every baseline starts at null, false, 0, BigDecimal.ZERO or an empty list until
         * recordInitialValues writes it.
         */
        var initialIssueNumber by handle.delegate<String?>(null)
        var initialVolume by handle.delegate<String?>(null)
        var initialEdition by handle.delegate<String?>(null)
        var initialFirstEdition by handle.delegate(false)
        var initialPrintedBy by handle.delegate<String?>(null)
        var initialPrinting by handle.delegate(0)
        var initialNumberLine by handle.delegate<String?>(null)
        var initialPaperType by handle.delegate<String?>(null)
        /**
         * In millimetres, like the other sizes; getModifiedFieldNames compares these with
         * compareTo.
         */
        var initialHeightMm by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var initialWidthMm by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var initialSpineThicknessMm by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var initialWeightGrams by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var initialExtras by handle.delegate<List<String>>(emptyList())
        var initialAudioBookLength by handle.delegate(0)
        var initialAbridged by handle.delegate(false)
        var initialDewey by handle.delegate<String?>(null)
        var initialLocClassification by handle.delegate<String?>(null)
        var initialLocControlNumber by handle.delegate<String?>(null)
        var initialOriginalTitle by handle.delegate<String?>(null)
        var initialOriginalSubTitle by handle.delegate<String?>(null)
        var initialOriginalPublisher by handle.delegate<String?>(null)
        /**
         * The date is held as three ints, with 0 meaning the part is unset, matching what the date
         * view stores.
         */
        var initialOriginalPublicationDateYear by handle.delegate(0)
        var initialOriginalPublicationDateMonth by handle.delegate(0)
        var initialOriginalPublicationDateDay by handle.delegate(0)
        var initialOriginalPublicationPlace by handle.delegate<String?>(null)
        var initialOriginalCountry by handle.delegate<String?>(null)
        var initialOriginalLanguage by handle.delegate<String?>(null)

        // current values
        var series by handle.delegate<String?>(null)
        /**
         * The current values mirror the baseline names without the initial prefix and use the same
         * defaults.
         */
        var issueNumber by handle.delegate<String?>(null)
        var volume by handle.delegate<String?>(null)
        var edition by handle.delegate<String?>(null)
        var firstEdition by handle.delegate(false)
        var printedBy by handle.delegate<String?>(null)
        var printing by handle.delegate(0)
        var numberLine by handle.delegate<String?>(null)
        var paperType by handle.delegate<String?>(null)
        /**
         * Kept in millimetres and grams, so a change of display unit between save and restore
         * keeps the amount.
         */
        var heightMm by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var widthMm by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var spineThicknessMm by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var weightGrams by handle.delegate<BigDecimal>(BigDecimal.ZERO)
        var extras by handle.delegate<List<String>>(emptyList())
        var audioBookLength by handle.delegate(0)
        var abridged by handle.delegate(false)
        var dewey by handle.delegate<String?>(null)
        var locClassification by handle.delegate<String?>(null)
        var locControlNumber by handle.delegate<String?>(null)
        var originalTitle by handle.delegate<String?>(null)
        var originalSubTitle by handle.delegate<String?>(null)
        var originalPublisher by handle.delegate<String?>(null)
        var originalPublicationDateYear by handle.delegate(0)
        var originalPublicationDateMonth by handle.delegate(0)
        var originalPublicationDateDay by handle.delegate(0)
        var originalPublicationPlace by handle.delegate<String?>(null)
        var originalCountry by handle.delegate<String?>(null)
        var originalLanguage by handle.delegate<String?>(null)
    }
}
