package com.renvinia.android.edit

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

class EditMultipleFragmentBooks : EditMultipleFragment<Book>() {
    private lateinit var appConstants : AppConstants
    private lateinit var database : Database
    private lateinit var pickListInfoProvider : PickListInfoProviderBooks

    private val prefs = CLZApplicationBooks.getInstance().prefs
    private val currencyManager = CLZApplicationBooks.getInstance().currencyManager
    /**
     * This is assigned only when the read history option is selected. Reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var readEventField: EMEditReadEventView<Book>
    /**
     * List order is the on-screen order and the order in which fields are validated and saved. It
     * stays empty until onCreateView runs, so hasUnsavedChanges returns false before then.
     */
    var activeFields: List<EditFieldMarginCombo<Book>> = listOf()

    /**
     * These lateinit properties are read in onCreateView, for example
     * appConstants.collectibleNamePlural. Setting them here guarantees they are initialized first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val appInstance = CLZApplicationBooks.getInstance()

        appConstants = appInstance.appConstants
        database = appInstance.database
        pickListInfoProvider = appInstance.pickListInfoProvider

        super.onCreate(savedInstanceState)
    }

    /**
     * The sort option is always TITLE, whichever fields are being edited.
     */
    override fun getSortOptionForSorting(): SortOption<*> {
        return SortOptionProviderBooks.TITLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context

        val fields = mutableListOf<EditFieldMarginCombo<Book>>()

        if (editOptions.contains(editOptionAuthor)) {
            // Multi-value fields receive collectibleIds._pos and the lowercased plural collectible
            // name. Single-value fields only get a lookup listener.
            fields.add(EditFieldMarginCombo(AuthorEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getAuthorPickListInfo()))))
        }
        if (editOptions.contains(editOptionIsbn)) {
            fields.add(EditFieldMarginCombo(IsbnEditField(context)))
        }
        if (editOptions.contains(editOptionTitle)) {
            fields.add(EditFieldMarginCombo(TitleEditField(context)))
        }
        if (editOptions.contains(editOptionSortTitle)) {
            fields.add(EditFieldMarginCombo(SortTitleEditField(context)))
        }
        if (editOptions.contains(editOptionSubtitle)) {
            fields.add(EditFieldMarginCombo(SubtitleEditField(context)))
        }
        if (editOptions.contains(editOptionPublisher)) {
            fields.add(EditFieldMarginCombo(PublisherEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getPublisherPickListInfo()))))
        }
        if (editOptions.contains(editOptionPublicationDate)) {
            val publicationDateEditField = PublicationDateEditField(context)
            // The listener needs the field itself, so it can only be attached after the field is
            // constructed.
            publicationDateEditField.listener = PublicationDateListener(publicationDateEditField, this)
            fields.add(EditFieldMarginCombo(publicationDateEditField))
        }
        if (editOptions.contains(editOptionFormat)) {
            fields.add(EditFieldMarginCombo(FormatEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getFormatPickListInfo()))))
        }
        if (editOptions.contains(editOptionNumberOfPages)) {
            fields.add(EditFieldMarginCombo(NumberOfPagesEditField(context)))
        }
        if (editOptions.contains(editOptionCountry)) {
            fields.add(EditFieldMarginCombo(CountryEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getCountryPickListInfo()))))
        }
        if (editOptions.contains(editOptionLanguage)) {
            fields.add(EditFieldMarginCombo(LanguageEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getLanguagePickListInfo()))))
        }
        if (editOptions.contains(editOptionGenre)) {
            fields.add(EditFieldMarginCombo(GenreEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getGenrePickListInfo()))))
        }
        if (editOptions.contains(editOptionSubject)) {
            fields.add(EditFieldMarginCombo(SubjectEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getSubjectPickListInfo()))))
        }
        if (editOptions.contains(editOptionPlot)) {
            fields.add(EditFieldMarginCombo(PlotEditField(context)))
        }
        if (editOptions.contains(editOptionSeries)) {
            fields.add(EditFieldMarginCombo(SeriesEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getSeriesPickListInfo()))))
        }
        if (editOptions.contains(editOptionIssueNumber)) {
            fields.add(EditFieldMarginCombo(IssueNumberEditField(context)))
        }
        if (editOptions.contains(editOptionEdition)) {
            fields.add(EditFieldMarginCombo(EditionEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getEditionPickListInfo()))))
        }
        if (editOptions.contains(editOptionVolume)) {
            fields.add(EditFieldMarginCombo(VolumeEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getVolumePickListInfo()))))
        }
        if (editOptions.contains(editOptionWidth)) {
            fields.add(EditFieldMarginCombo(WidthEditField(context, prefs.dimensions)))
        }
        if (editOptions.contains(editOptionHeight)) {
            fields.add(EditFieldMarginCombo(HeightEditField(context, prefs.dimensions)))
        }
        if (editOptions.contains(editOptionCoverPrice)) {
            fields.add(EditFieldMarginCombo(CoverPriceEditField(context)))
        }
        if (editOptions.contains(editOptionExtras)) {
            fields.add(EditFieldMarginCombo(ExtrasEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getExtraPickListInfo()))))
        }
        if (editOptions.contains(editOptionNarrators)) {
            fields.add(EditFieldMarginCombo(NarratorsEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getNarratorPickListInfo()))))
        }
        if (editOptions.contains(editOptionAudioBookLength)) {
            // This field gets an explicit fixed 54dp row with 4dp side margins and 2dp vertical
            // margins. Fields added without params use EditFieldMarginCombo's default. Each block
            // creates its own LayoutParams because a view keeps the instance it is added with, so
            // a shared instance would tie the layouts of several views together.
            val layoutHeight: Int = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(AudioBookLengthEditField(context), layoutParams))
        }
        if (editOptions.contains(editOptionAbridged)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(AbridgedEditField(context), layoutParams))
        }
        if (editOptions.contains(editOptionLocControlNr)) {
            fields.add(EditFieldMarginCombo(LocControlNrEditField(context)))
        }
        if (editOptions.contains(editOptionLocClassification)) {
            fields.add(EditFieldMarginCombo(LocClassificationEditField(context)))
        }
        if (editOptions.contains(editOptionDewey)) {
            fields.add(EditFieldMarginCombo(DeweyEditField(context)))
        }
        if (editOptions.contains(editOptionOriginalTitle)) {
            fields.add(EditFieldMarginCombo(OriginalTitleEditField(context)))
        }
        if (editOptions.contains(editOptionOriginalSubTitle)) {
            fields.add(EditFieldMarginCombo(OriginalSubTitleEditField(context)))
        }
        if (editOptions.contains(editOptionOriginalCountry)) {
            // This reuses the same country pick list as the non-original country field, so both
            // fields offer the same entries.
            fields.add(EditFieldMarginCombo(OriginalCountryEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getCountryPickListInfo()))))
        }
        if (editOptions.contains(editOptionOriginalLanguage)) {
            // This shares the language pick list with the language field.
            fields.add(EditFieldMarginCombo(OriginalLanguageEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getLanguagePickListInfo()))))
        }
        if (editOptions.contains(editOptionOriginalPublisher)) {
            // This shares the publisher pick list with the publisher field.
            fields.add(EditFieldMarginCombo(OriginalPublisherEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getPublisherPickListInfo()))))
        }
        if (editOptions.contains(editOptionOriginalPublicationDate)) {
            val originalPublicationDateEditField = OriginalPublicationDateEditField(context)
            // The listener is attached after construction for the same reason as the publication
            // date field.
            originalPublicationDateEditField.listener = OriginalPublicationDateListener(originalPublicationDateEditField, this)
            fields.add(EditFieldMarginCombo(originalPublicationDateEditField))
        }
        if (editOptions.contains(editOptionIllustrator)) {
            fields.add(EditFieldMarginCombo(IllustratorEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getIllustratorPickListInfo()))))
        }
        if (editOptions.contains(editOptionIndex)) {
            fields.add(EditFieldMarginCombo(IndexEditField(context)))
        }
        if (editOptions.contains(editOptionCollectionStatus)) {
            fields.add(EditFieldMarginCombo(CollectionStatusEditField(context)))
        }
        if (editOptions.contains(editOptionRating)) {
            fields.add(EditFieldMarginCombo(RatingEditField(context)))
        }
        if (editOptions.contains(editOptionOwner)) {
            fields.add(EditFieldMarginCombo(OwnerEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getOwnerPickListInfo()))))
        }
        if (editOptions.contains(editOptionQuantity)) {
            fields.add(EditFieldMarginCombo(QuantityEditField(context)))
        }
        if (editOptions.contains(editOptionLocation)) {
            fields.add(EditFieldMarginCombo(LocationEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getLocationPickListInfo()))))
        }
        if (editOptions.contains(editOptionStore)) {
            fields.add(EditFieldMarginCombo(StoreEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getStorePickListInfo()))))
        }
        if (editOptions.contains(editOptionPurchaseDate)) {
            val field = PurchaseDateEditField(context)
            // The listener is attached after construction because it takes the field as an
            // argument.
            field.listener = PurchaseDateListener(field, this)
            fields.add(EditFieldMarginCombo(field))
        }
        if (editOptions.contains(editOptionPurchasePrice)) {
            fields.add(EditFieldMarginCombo(PurchasePriceEditField(context)))
        }
        if (editOptions.contains(editOptionMyValue)) {
            fields.add(EditFieldMarginCombo(MyValueEditField(context)))
        }
        if (editOptions.contains(editOptionCondition)) {
            fields.add(EditFieldMarginCombo(ConditionEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getConditionPickListInfo()))))
        }
        if (editOptions.contains(editOptionTags)) {
            val tagsEditField = TagsEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getTagPickListInfo()))
            fields.add(EditFieldMarginCombo(tagsEditField))
        }
        if (editOptions.contains(editOptionNotes)) {
            fields.add(EditFieldMarginCombo(NotesEditField(context)))
        }
        if (editOptions.contains(editOptionPrintedBy)) {
            fields.add(EditFieldMarginCombo(PrintedByEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getPrintedByPickListInfo()))))
        }
        if (editOptions.contains(editOptionPrinting)) {
            fields.add(EditFieldMarginCombo(PrintingEditField(context)))
        }
        if (editOptions.contains(editOptionFirstEdition)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(FirstEditionEditField(context), layoutParams))
        }
        if (editOptions.contains(editOptionPaperType)) {
            fields.add(EditFieldMarginCombo(PaperTypeEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getPaperTypePickListInfo()))))
        }
        if (editOptions.contains(editOptionPhotographers)) {
            fields.add(EditFieldMarginCombo(PhotographersEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getPhotographerPickListInfo()))))
        }
        if (editOptions.contains(editOptionEditors)) {
            fields.add(EditFieldMarginCombo(EditorsEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getEditorPickListInfo()))))
        }
        if (editOptions.contains(editOptionTranslators)) {
            fields.add(EditFieldMarginCombo(TranslatorsEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getTranslatorPickListInfo()))))
        }
        if (editOptions.contains(editOptionFrontCover)) {
            fields.add(EditFieldMarginCombo(FrontCoverEditField(context)))
        }
        if (editOptions.contains(editOptionBackCover)) {
            fields.add(EditFieldMarginCombo(BackCoverEditField(context)))
        }
        if (editOptions.contains(editOptionCoverArtist)) {
            fields.add(EditFieldMarginCombo(CoverArtistEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getCoverArtistPickListInfo()))))
        }
        if (editOptions.contains(editOptionForewordAuthor)) {
            fields.add(EditFieldMarginCombo(ForewordAuthorEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getForewordAuthorPickListInfo()))))
        }
        if (editOptions.contains(editOptionGhostwriter)) {
            fields.add(EditFieldMarginCombo(GhostwriterEditField(context, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getGhostWriterPickListInfo()))))
        }
        if (editOptions.contains(editOptionBoxSet)) {
            fields.add(EditFieldMarginCombo(BoxSetEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getBoxSetPickListInfo()))))
        }
        if (editOptions.contains(editOptionSignedBy)) {
            fields.add(EditFieldMarginCombo(SignedByEditField(context, editOptionSignedBy.title, collectibleIds._pos, appConstants.collectibleNamePlural.lowercase(), MultipleLookUpItemFieldListener(PickListInfoProviderBooks.getSignedByPickListInfo()))))
        }
        if (editOptions.contains(editOptionDustJacket)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(DustJacketEditField(context, editOptionDustJacket.title), layoutParams))
        }
        if (editOptions.contains(editOptionNumberLine)) {
            fields.add(EditFieldMarginCombo(NumberLineEditField(context, editOptionNumberLine.title)))
        }
        if (editOptions.contains(editOptionPublicationPlace)) {
            fields.add(EditFieldMarginCombo(PublicationPlaceEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getPublicationPlaceInfo()))))
        }
        if (editOptions.contains(editOptionOriginalPublicationPlace)) {
            // This shares getPublicationPlaceInfo with the publication place field.
            fields.add(EditFieldMarginCombo(OriginalPublicationPlaceEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getPublicationPlaceInfo()))))
        }
        if (editOptions.contains(editOptionSpineThickness)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(SpineThicknessEditField(context, prefs.dimensions), layoutParams))
        }
        if (editOptions.contains(editOptionWeight)) {
            val layoutHeight = CLZUtils.convertDpToPixel(54)
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(2)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(2)
            fields.add(EditFieldMarginCombo(WeightEditField(context, prefs.weightUnit), layoutParams))
        }
        if (editOptions.contains(editOptionDustJacketCondition)) {
            // This uses the same condition pick list as the book condition field.
            fields.add(EditFieldMarginCombo(DustJacketConditionEditField(context, LookUpItemFieldListener(PickListInfoProviderBooks.getConditionPickListInfo()))))
        }
        if (editOptions.contains(editOptionReadHistory)) {
            // container may be null here, for example when the view is inflated without a parent.
            readEventField = ReadEventEditField(context, container)
            readEventField.listener = object : EMEditReadEventView.Listener {
                // Adding a read event always passes 0 pages, whatever the book's page count.
                override fun addReadEventButtonPushed() {
                    AddReadEventDialogFragment().also { frag ->
                        frag.setArguments(numberOfPages = 0)
                        frag.showSafely(childFragmentManager, "add read event")
                    }
                    // finish populating in onViewCreated
                }

                // The page count comes from the hosting activity only when it is an
                // EditActivityBooks. Any other host gives 0.
                override fun editReadEventButtonPushed(readEvent: EditReadEvent) {
                    EditReadEventDialogFragment().also { frag ->
                        frag.setArguments(numberOfPages = (activity as? EditActivityBooks)?.numberOfPages ?: 0, readEvent = readEvent)
                        frag.showSafely(childFragmentManager, "edit read event")
                    }
                    // finish populating in onViewCreated
                }
            }
            fields.add(EditFieldMarginCombo(readEventField))
        }

        // User-defined fields are appended after every built-in field. They always appear last on
        // screen and are saved last.
        fields.addAll(udfFields)

        // This must be assigned before super.onCreateView. getViewHierarchyFor lays out whatever
        // activeFields holds when it runs, so a hierarchy built earlier would show the previous
        // list.
        activeFields = fields

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request keys must match the keys the read-event dialogs post their results under.
        // Both dialogs are shown on childFragmentManager, so the listeners are registered there
        // too. Tying them to viewLifecycleOwner removes them when the view is destroyed and
        // registers them again when it is recreated.
        childFragmentManager.setFragmentResultListener("AddReadEventDialogFragment", viewLifecycleOwner) { requestKey, bundle ->
            val editedEvent = ReadEventDialogFragment.getEditedEventForFragmentResultBundle(bundle) ?: return@setFragmentResultListener
            // This uses the fragment's lifecycleScope rather than the view's, so the work outlives
            // a view teardown and is cancelled only when the fragment is destroyed.
            lifecycleScope.launch {
                this@EditMultipleFragmentBooks.addReadEventResult(editedEvent)
            }
        }

        childFragmentManager.setFragmentResultListener("EditReadEventDialogFragment", viewLifecycleOwner) { requestKey, bundle ->
            val editedEvent = ReadEventDialogFragment.getEditedEventForFragmentResultBundle(bundle) ?: return@setFragmentResultListener
            lifecycleScope.launch {
                this@EditMultipleFragmentBooks.editReadEventResult(editedEvent)
            }
        }
    }

    /**
     * A field counts as changed whenever it has content, not only when that content differs from
     * the stored books. The titles of those fields are logged under the "Change" tag. An empty
     * field list yields false.
     */
    override fun hasUnsavedChanges(): Boolean {
        return activeFields.map { it.field }.filter { it.hasContent() }.map { it.title }.also { changedFields ->
            changedFields.forEach { Log.d("Change", it) }
        }.isNotEmpty()
    }

    /**
     * Every field is validated, including those without content, so that invalidFields reflects
     * the current values.
     */
    override fun validateFields() {
        activeFields.map { it.field }.forEach { field -> field.validateValue() }
    }

    /**
     * This returns the titles of failing fields, or an empty list when all of them pass.
     */
    override fun invalidFields(): List<String> {
        return activeFields.map { it.field }.filter { !it.valueIsValid() }.map { it.title }
    }

    /**
     * Fields write into the book in activeFields order. If two fields set the same property, the
     * later one wins.
     */
    override fun saveToCollectible(collectible: Book) {
        activeFields.map { it.field }.forEach { field -> field.saveToCollectible(collectible) }
    }

    override fun getViewHierarchyFor(context: Context): View {
        // A ScrollView takes one direct child, so the header and all fields go into a single
        // vertical LinearLayout.
        return ScrollView(context).also { scrollView ->
            LinearLayout(context).also { linearLayout ->
                scrollView.addView(linearLayout)

                linearLayout.orientation = LinearLayout.VERTICAL

                // The header is 54dp high with a 16dp bottom margin, which separates it from the
                // first field. The fields themselves use 2dp vertical margins.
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

                // Each field's params are used exactly once here. getViewFor is called on every
                // build, so a rebuilt hierarchy gets fresh views.
                activeFields.forEach { field ->
                    linearLayout.addView(
                        /* child = */ field.field.getViewFor(context),
                        /* params = */ field.parameters
                    )
                }

                // With clipping off, content can draw into the bottom padding area while scrolling
                // instead of being cut off above it.
                scrollView.clipToPadding = false
                scrollView.doOnApplyWindowInsetsPadding { view, windowInsets, padding ->
                    val navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                    // The system-bar bottom inset is added to the padding value handed in, not to
                    // view.paddingBottom. Each inset pass therefore recomputes from that base
                    // instead of stacking, and the last field can scroll clear of the navigation
                    // bar.
                    view.updatePadding(bottom = padding.bottom + navInsets.bottom)
                }
            }
        }
    }
}
