/*
 * Builds and runs the bulk-edit form for books. onCreateView turns each chosen edit option into
 * one edit field, in a fixed order, and adds the user-defined fields after them. It stores the
 * result in activeFields before handing off to the base class. getViewHierarchyFor stacks those
 * fields under a header in a scrolling column. Change detection, validation and saving all walk
 * that same list. Read-history edits go out through dialogs opened by the read-history field's
 * listener, and their results come back through fragment-result listeners registered in
 * onViewCreated.
 */
package com.renvinia.android.edit

import com.renvinia.android.edit.EditMultipleActivityBooksKt.*
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope

import com.renvinia.CLZUtils
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.showSafely
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Book
import com.renvinia.android.picklists.PickListInfoProviderBooks
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.sorting.SortOptionProviderBooks
import com.renvinia.android.util.doOnApplyWindowInsetsPadding

import kotlinx.coroutines.launch

/**
 * Book-specific version of the generic multi-edit fragment. It decides which fields exist and
 * delegates every per-field behaviour to the field objects held in activeFields.
 */
class EditMultipleFragmentBooks : EditMultipleFragment<Book>() {
    /**
     * Set in onCreate. Reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appConstants : AppConstants
    private lateinit var pickListInfoProvider : PickListInfoProviderBooks

    /**
     * Read from the application singleton when the fragment object is constructed, not in
     * onCreate. The dimension and weight unit settings taken from it are fixed into the fields
     * when they are built.
     */
    private val prefs = CLZApplicationBooks.getInstance().prefs
    private val currencyManager = CLZApplicationBooks.getInstance().currencyManager
    /**
     * Assigned only when the read-history option is selected. Reading it when that option is
     * absent throws UninitializedPropertyAccessException.
     */
    internal lateinit var readEventField: EMEditReadEventView<Book>
    /**
     * Empty until onCreateView fills it. Its order is both the on-screen order and the order in
     * which fields validate and save.
     */
    var activeFields: List<EditFieldMarginCombo<Book>> = listOf()

    /**
     * The application-wide dependencies are assigned before super.onCreate, so they are already
     * set when the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appInstance = CLZApplicationBooks.getInstance()

        appConstants = appInstance.appConstants
        database = appInstance.database
        pickListInfoProvider = appInstance.pickListInfoProvider

        super.onCreate(savedInstanceState)
    }

    /**
     * The sort option is fixed to title and does not depend on any user setting.
     */
    override fun getSortOptionForSorting(): SortOption<*> {
        return SortOptionProviderBooks.TITLE
    }

    /**
     * Each option is checked independently against editOptions. A selected option yields exactly
     * one field, and the order of these checks, not the order of editOptions, decides where the
     * field appears. With no option selected and no user-defined fields, activeFields ends up
     * empty.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        val fields = mutableListOf<EditFieldMarginCombo<Book>>()

        if (editOptions.contains(editOptionAuthor)) {
            // Multi-value fields receive collectibleIds.size() and the lowercased plural collectible
            // name. Single-value fields only get a lookup listener.
            fields.add(EditFieldMarginCombo(AuthorsMultipleLookUpItem(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.authorPickListInfo))))
        }
        if (editOptions.contains(editOptionIsbn)) {
            fields.add(EditFieldMarginCombo(IsbnTextField(context)))
        }
        if (editOptions.contains(editOptionTitle)) {
            fields.add(EditFieldMarginCombo(TitleTextField(context)))
        }
        if (editOptions.contains(editOptionSortTitle)) {
            fields.add(EditFieldMarginCombo(SortTitleTextField(context)))
        }
        if (editOptions.contains(editOptionSubtitle)) {
            fields.add(EditFieldMarginCombo(BookSubtitleField(context)))
        }
        if (editOptions.contains(editOptionPublisher)) {
            fields.add(EditFieldMarginCombo(BookPublisherField(context, LookUpItemFieldListener(PickListInfoProviderBooks.publisherPickListInfo))))
        }
        if (editOptions.contains(editOptionPublicationDate)) {
            // The date field and its listener refer to each other. The listener also gets this
            // fragment, presumably to host the picker. This field uses DateViewPickerListener,
            // while the original publication date and purchase date below use different listener
            // classes.
            val publicationDateEditField = PublicationDateField(context)
            publicationDateEditField.listener = DateViewPickerListener(publicationDateEditField, this)
            fields.add(EditFieldMarginCombo(publicationDateEditField))
        }
        if (editOptions.contains(editOptionFormat)) {
            fields.add(EditFieldMarginCombo(FormatField(context, LookUpItemFieldListener(PickListInfoProviderBooks.formatPickListInfo))))
        }
        if (editOptions.contains(editOptionNumberOfPages)) {
            fields.add(EditFieldMarginCombo(NumberOfPagesField(context)))
        }
        if (editOptions.contains(editOptionCountry)) {
            fields.add(EditFieldMarginCombo(CountryLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.countryPickListInfo))))
        }
        if (editOptions.contains(editOptionLanguage)) {
            fields.add(EditFieldMarginCombo(LanguageLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.languagePickListInfo))))
        }
        if (editOptions.contains(editOptionGenre)) {
            fields.add(EditFieldMarginCombo(GenreMultipleLookUpItem(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.genrePickListInfo))))
        }
        if (editOptions.contains(editOptionSubject)) {
            fields.add(EditFieldMarginCombo(SubjectMultipleLookUpItem(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.subjectPickListInfo))))
        }
        if (editOptions.contains(editOptionPlot)) {
            fields.add(EditFieldMarginCombo(PlotMultipleLineTextField(context)))
        }
        if (editOptions.contains(editOptionSeries)) {
            fields.add(EditFieldMarginCombo(SeriesLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.seriesPickListInfo))))
        }
        if (editOptions.contains(editOptionIssueNumber)) {
            fields.add(EditFieldMarginCombo(IssueNumberTextField(context)))
        }
        if (editOptions.contains(editOptionEdition)) {
            fields.add(EditFieldMarginCombo(EditionLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.editionPickListInfo))))
        }
        if (editOptions.contains(editOptionVolume)) {
            fields.add(EditFieldMarginCombo(VolumeLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.volumePickListInfo))))
        }
        if (editOptions.contains(editOptionWidth)) {
            // The dimension unit is read from prefs once, here. A preference change made while
            // this view exists is not reflected until the view is created again.
            fields.add(EditFieldMarginCombo(WidthDimensionField(context, prefs.getDimensions())))
        }
        if (editOptions.contains(editOptionHeight)) {
            fields.add(EditFieldMarginCombo(HeightDimensionField(context, prefs.getDimensions())))
        }
        if (editOptions.contains(editOptionCoverPrice)) {
            fields.add(EditFieldMarginCombo(RetailPriceField(context)))
        }
        if (editOptions.contains(editOptionExtras)) {
            fields.add(EditFieldMarginCombo(ExtraMultipleLookUpItem(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.extraPickListInfo))))
        }
        if (editOptions.contains(editOptionNarrators)) {
            fields.add(EditFieldMarginCombo(NarratorMultipleLookUpItem(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.narratorPickListInfo))))
        }
        if (editOptions.contains(editOptionAudioBookLength)) {
            // This field gets explicit row parameters: a fixed 54dp height, 4dp side margins and
            // 2dp top and bottom margins. Fields without a second argument use whatever
            // EditFieldMarginCombo supplies by default. The same block is repeated for abridged,
            // first edition, dust jacket, spine thickness and weight, so changing one copy leaves
            // the others untouched.
            val layoutHeight: Int = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(AudiobookLengthDurationField(context), layoutParams))
        }
        if (editOptions.contains(editOptionAbridged)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(AbridgedSwitchView(context), layoutParams))
        }
        if (editOptions.contains(editOptionLocControlNr)) {
            fields.add(EditFieldMarginCombo(LoCControlNumberTextField(context)))
        }
        if (editOptions.contains(editOptionLocClassification)) {
            fields.add(EditFieldMarginCombo(LoCClassificationTextField(context)))
        }
        if (editOptions.contains(editOptionDewey)) {
            fields.add(EditFieldMarginCombo(DeweyTextField(context)))
        }
        if (editOptions.contains(editOptionOriginalTitle)) {
            fields.add(EditFieldMarginCombo(OriginalTitleTextField(context)))
        }
        if (editOptions.contains(editOptionOriginalSubTitle)) {
            fields.add(EditFieldMarginCombo(OriginalSubTitleTextField(context)))
        }
        if (editOptions.contains(editOptionOriginalCountry)) {
            // Original country reuses the same country pick list as the country field, and the
            // original language, publisher and publication place fields below do the same. Both
            // fields of each pair therefore draw on one shared list.
            fields.add(EditFieldMarginCombo(OriginalCountryLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.countryPickListInfo))))
        }
        if (editOptions.contains(editOptionOriginalLanguage)) {
            fields.add(EditFieldMarginCombo(OriginalLanguageLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.languagePickListInfo))))
        }
        if (editOptions.contains(editOptionOriginalPublisher)) {
            fields.add(EditFieldMarginCombo(OriginalPublisherLookUpItem(context, LookUpItemFieldListener(PickListInfoProviderBooks.publisherPickListInfo))))
        }
        if (editOptions.contains(editOptionOriginalPublicationDate)) {
            val originalPublicationDateEditField = OriginalPublicationDateField(context)
            // The original publication date uses PickDateListener rather than the
            // DateViewPickerListener used for the publication date.
            originalPublicationDateEditField.listener = PickDateListener(originalPublicationDateEditField, this)
            fields.add(EditFieldMarginCombo(originalPublicationDateEditField))
        }
        if (editOptions.contains(editOptionIllustrator)) {
            fields.add(EditFieldMarginCombo(IllustratorMultipleLookUpItem(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.illustratorPickListInfo))))
        }
        if (editOptions.contains(editOptionIndex)) {
            fields.add(EditFieldMarginCombo(IndexNumberField(context)))
        }
        if (editOptions.contains(editOptionCollectionStatus)) {
            fields.add(EditFieldMarginCombo(CollectionStatusView(context)))
        }
        if (editOptions.contains(editOptionRating)) {
            fields.add(EditFieldMarginCombo(BookMyRatingField(context)))
        }
        if (editOptions.contains(editOptionOwner)) {
            fields.add(EditFieldMarginCombo(BookOwnerField(context, LookUpItemFieldListener(PickListInfoProviderBooks.ownerPickListInfo))))
        }
        if (editOptions.contains(editOptionQuantity)) {
            fields.add(EditFieldMarginCombo(BookQuantityField(context)))
        }
        if (editOptions.contains(editOptionLocation)) {
            fields.add(EditFieldMarginCombo(BookLocationField(context, LookUpItemFieldListener(PickListInfoProviderBooks.locationPickListInfo))))
        }
        if (editOptions.contains(editOptionStore)) {
            fields.add(EditFieldMarginCombo(BookPurchaseStoreField(context, LookUpItemFieldListener(PickListInfoProviderBooks.storePickListInfo))))
        }
        if (editOptions.contains(editOptionPurchaseDate)) {
            val field = PurchaseDateField(context)
            // The purchase date field is wired the same way as the date fields above, with
            // BookPurchaseDateListener as its listener.
            field.listener = BookPurchaseDateListener(field, this)
            fields.add(EditFieldMarginCombo(field))
        }
        if (editOptions.contains(editOptionPurchasePrice)) {
            fields.add(EditFieldMarginCombo(BookPurchasePriceField(context)))
        }
        if (editOptions.contains(editOptionMyValue)) {
            fields.add(EditFieldMarginCombo(BookMyValueField(context)))
        }
        if (editOptions.contains(editOptionCondition)) {
            fields.add(EditFieldMarginCombo(BookConditionField(context, LookUpItemFieldListener(PickListInfoProviderBooks.conditionPickListInfo))))
        }
        if (editOptions.contains(editOptionTags)) {
            // Tags take the same arguments as the other multi-value fields: the number of selected
            // items, the lowercased plural name and a multi-value listener.
            val tagsEditField = BookTagField(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.tagPickListInfo))
            fields.add(EditFieldMarginCombo(tagsEditField))
        }
        if (editOptions.contains(editOptionNotes)) {
            fields.add(EditFieldMarginCombo(BookNotesField(context)))
        }
        if (editOptions.contains(editOptionPrintedBy)) {
            fields.add(EditFieldMarginCombo(BookPrintedByField(context, LookUpItemFieldListener(PickListInfoProviderBooks.printedByPickListInfo))))
        }
        if (editOptions.contains(editOptionPrinting)) {
            fields.add(EditFieldMarginCombo(BookPrintingField(context)))
        }
        if (editOptions.contains(editOptionFirstEdition)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(BookFirstEditionField(context), layoutParams))
        }
        if (editOptions.contains(editOptionPaperType)) {
            fields.add(EditFieldMarginCombo(BookPaperTypeField(context, LookUpItemFieldListener(PickListInfoProviderBooks.paperTypePickListInfo))))
        }
        if (editOptions.contains(editOptionPhotographers)) {
            fields.add(EditFieldMarginCombo(BookPhotographerField(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.photographerPickListInfo))))
        }
        if (editOptions.contains(editOptionEditors)) {
            fields.add(EditFieldMarginCombo(BookEditorField(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.editorPickListInfo))))
        }
        if (editOptions.contains(editOptionTranslators)) {
            fields.add(EditFieldMarginCombo(BookTranslatorField(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.translatorPickListInfo))))
        }
        if (editOptions.contains(editOptionFrontCover)) {
            fields.add(EditFieldMarginCombo(BookFrontCoverField(context)))
        }
        if (editOptions.contains(editOptionBackCover)) {
            fields.add(EditFieldMarginCombo(BookBackCoverField(context)))
        }
        if (editOptions.contains(editOptionCoverArtist)) {
            fields.add(EditFieldMarginCombo(BookCoverArtistField(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.coverArtistPickListInfo))))
        }
        if (editOptions.contains(editOptionForewordAuthor)) {
            fields.add(EditFieldMarginCombo(BookForewordAuthorField(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.forewordAuthorPickListInfo))))
        }
        if (editOptions.contains(editOptionGhostwriter)) {
            fields.add(EditFieldMarginCombo(BookGhostwriterField(context, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.ghostWriterPickListInfo))))
        }
        if (editOptions.contains(editOptionBoxSet)) {
            fields.add(EditFieldMarginCombo(BookBoxSetField(context, LookUpItemFieldListener(PickListInfoProviderBooks.boxSetPickListInfo))))
        }
        if (editOptions.contains(editOptionSignedBy)) {
            // The signee field also receives the option's title. The dust jacket and number line
            // fields below do the same, so those fields are labelled from the edit option itself.
            fields.add(EditFieldMarginCombo(BookSigneeField(context, editOptionSignedBy.title, collectibleIds.size(), appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.signedByPickListInfo))))
        }
        if (editOptions.contains(editOptionDustJacket)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(BookDustJacketField(context, editOptionDustJacket.title), layoutParams))
        }
        if (editOptions.contains(editOptionNumberLine)) {
            fields.add(EditFieldMarginCombo(BookNumberLineField(context, editOptionNumberLine.title)))
        }
        if (editOptions.contains(editOptionPublicationPlace)) {
            fields.add(EditFieldMarginCombo(BookPublicationPlaceField(context, LookUpItemFieldListener(PickListInfoProviderBooks.publicationPlaceInfo))))
        }
        if (editOptions.contains(editOptionOriginalPublicationPlace)) {
            fields.add(EditFieldMarginCombo(OriginalPublicationPlaceField(context, LookUpItemFieldListener(PickListInfoProviderBooks.publicationPlaceInfo))))
        }
        if (editOptions.contains(editOptionSpineThickness)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(SpineThicknessField(context, prefs.getDimensions()), layoutParams))
        }
        if (editOptions.contains(editOptionWeight)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            // The weight unit must be non-null. If prefs returns null, the !! throws
            // NullPointerException while the view is being built.
            fields.add(EditFieldMarginCombo(WeightField(context, prefs.getWeightUnit()!!), layoutParams))
        }
        if (editOptions.contains(editOptionDustJacketCondition)) {
            // Dust jacket condition shares the general condition pick list.
            fields.add(EditFieldMarginCombo(DustJacketConditionField(context, LookUpItemFieldListener(PickListInfoProviderBooks.conditionPickListInfo))))
        }
        if (editOptions.contains(editOptionReadHistory)) {
            // The read-history field also receives the container passed to onCreateView. It is
            // kept in readEventField as well as in activeFields.
            readEventField = ReadHistoryField(context, container)
            readEventField.listener = object : EMEditReadEventView.Listener {
                override fun addReadEventButtonPushed() {
                    // A new add dialog is created on each tap with totalPages set to 0. It is
                    // shown on the child fragment manager, which is the manager whose results
                    // onViewCreated listens to.
                    AddReadEventDialogFragment().also { frag ->
                        frag.setArguments(totalPages = 0)
                        frag.showSafely(childFragmentManager, "add read event")
                    }
                    // finish populating in onViewCreated
                }

                override fun editReadEventButtonPushed(readEvent: EditReadEvent) {
                    // The edit dialog gets the page count from the host activity only when that
                    // activity is an EditActivityBooks, and otherwise 0, together with the event
                    // being edited.
                    EditReadEventDialogFragment().also { frag ->
                        frag.setArguments(totalPages = (activity as? EditActivityBooks)?.getNumberOfPages() ?: 0, readEvent = readEvent)
                        frag.showSafely(childFragmentManager, "edit read event")
                    }
                    // finish populating in onViewCreated
                }
            }
            fields.add(EditFieldMarginCombo(readEventField))
        }

        // User-defined fields are appended after every built-in field, so they always come last on
        // screen and when saving.
        fields.addAll(getUdfFields())

        // activeFields is assigned before super.onCreateView. Anything the base class does with it
        // during that call therefore sees the complete list.
        activeFields = fields

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Builds an AddedReadEventSetter for this fragment and the returned event, and invokes it
     * straight away. The setter object does the actual update.
     */
    private fun addReadEventResult(editedEvent: EditReadEvent) = AddedReadEventSetter(this, editedEvent)()

    /**
     * Same pattern as for added events, but with EditedReadEventSetter for an event that already
     * existed.
     */
    private fun editReadEventResult(editedEvent: EditReadEvent) = EditedReadEventSetter(this, editedEvent)()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This listener is registered on the child fragment manager under the add request key and
        // is tied to viewLifecycleOwner, so it is dropped when the view is destroyed. A bundle
        // without an event is ignored. Otherwise the result is applied in a coroutine on the
        // fragment's lifecycleScope, not on the view's.
        childFragmentManager.setFragmentResultListener("AddReadEventDialogFragment", viewLifecycleOwner) { requestKey, bundle ->
            val editedEvent = ReadEventDialogFragment.getEditedEventForFragmentResultBundle(bundle) ?: return@setFragmentResultListener
            lifecycleScope.launch {
                this@EditMultipleFragmentBooks.addReadEventResult(editedEvent)
            }
        }

        // This mirrors the add listener, but uses the edit request key and routes the event to
        // editReadEventResult.
        childFragmentManager.setFragmentResultListener("EditReadEventDialogFragment", viewLifecycleOwner) { requestKey, bundle ->
            val editedEvent = ReadEventDialogFragment.getEditedEventForFragmentResultBundle(bundle) ?: return@setFragmentResultListener
            lifecycleScope.launch {
                this@EditMultipleFragmentBooks.editReadEventResult(editedEvent)
            }
        }
    }

    /**
     * Any field reporting content counts as a change, and each such field's title is logged under
     * the "Change" tag. For example, if only title and notes hold text, two lines are logged and
     * the result is true. With no fields, or none holding content, the result is false.
     */
    override fun hasUnsavedChanges(): Boolean {
        return activeFields.map { it.field }.filter { it.hasContent() }.map { it.title }.also { changedFields ->
            changedFields.forEach { Log.d("Change", it) }
        }.isNotEmpty()
    }

    /**
     * Every field is validated, with no early exit, so each field can update its own state even
     * after an earlier field has failed.
     */
    override fun validateFields() {
        activeFields.map { it.field }.forEach { field -> field.validateValue() }
    }

    /**
     * Returns the titles of fields whose value is not valid, in display order. An empty list means
     * every field passed.
     */
    override fun invalidFields(): List<String> {
        return activeFields.map { it.field }.filter { !it.valueIsValid() }.map { it.title }
    }

    /**
     * Each field writes into the same Book in activeFields order, so a later field's write follows
     * the earlier ones. An empty activeFields leaves the book unchanged.
     */
    override fun saveToCollectible(collectible: Book) {
        activeFields.map { it.field }.forEach { field -> field.saveToCollectible(collectible) }
    }

    /**
     * Builds a new tree on every call. A ScrollView wraps a vertical LinearLayout that holds the
     * header row first, then one view per active field. Each field view comes from getViewFor with
     * that field's own layout parameters.
     */
    override fun getViewHierarchyFor(context: Context): View {
        return ScrollView(context).also { scrollView ->
            LinearLayout(context).also { linearLayout ->
                scrollView.addView(linearLayout)

                linearLayout.orientation = LinearLayout.VERTICAL

                // The header uses the same 54dp row height and 4dp side margins as the
                // fixed-height fields, but with a 16dp bottom margin that separates it from the
                // first field.
                val headerView = getHeaderViewForContext(context)
                linearLayout.addView(
                    /* child = */ headerView,
                    /* params = */ LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(54)).also { params ->
                        params.leftMargin = CLZUtils.convertDpToPixel(4)
                        params.rightMargin = CLZUtils.convertDpToPixel(4)
                        params.topMargin = CLZUtils.convertDpToPixel(2)
                        params.bottomMargin = CLZUtils.convertDpToPixel(16)
                    }
                )

                // Fields are added in activeFields order, so the order chosen in onCreateView
                // becomes the on-screen order.
                activeFields.forEach { field ->
                    linearLayout.addView(
                        /* child = */ field.field.getViewFor(context),
                        /* params = */ field.parameters
                    )
                }

                // With clipToPadding off, content can scroll under the extra bottom padding
                // instead of being cut off at it.
                scrollView.clipToPadding = false
                // The bottom inset of the system bars is added to the padding value handed to the
                // callback. For example, a passed-in bottom padding of 0 and a bar inset of 48px
                // give a bottom padding of 48px, so the last field can scroll clear of the
                // navigation bar.
                scrollView.doOnApplyWindowInsetsPadding { view, windowInsets, padding ->
                    val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                    view.updatePadding(bottom = padding.bottom + navInsets.bottom)
                }
            }
        }
    }
}
