/*
 * Builds the Credits tab of the book editor from eight multiple-value lookup fields, one per kind
 * of contributor, each created in onCreateView with its own entity class for the pick list.
 * loadFromCollectible fills the fields from a Book, and saveToCollectible writes them back.
 * recordInitialValues copies the field contents into the view model as a baseline, and
 * getModifiedFieldNames compares the fields against it. saveCurrentValuesToViewModel and
 * loadValuesFromViewModel carry the current lists across a rebuild of the views. Every method that
 * touches a field needs onCreateView to have run first.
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
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.CoverArtist
import com.renvinia.android.entity.Editor
import com.renvinia.android.entity.ForewordAuthor
import com.renvinia.android.entity.Ghostwriter
import com.renvinia.android.entity.Illustrator
import com.renvinia.android.entity.Narrator
import com.renvinia.android.entity.Photographer
import com.renvinia.android.entity.Translator

/**
 * Credits tab: the book's person lists other than the authors (Main tab) and the signees (Value
 * tab).
 */
class EditCreditsFragment : EditBaseFragmentMaterial() {

    /**
     * Created lazily on first access and scoped to this fragment, so the baseline and the current
     * lists outlive a rebuild of the fragment's views.
     */
    private val viewModel by viewModels<MyViewModel>()

    /**
     * Each of these eight fields is assigned in onCreateView. Reading one before that throws
     * UninitializedPropertyAccessException, and the same holds for allFields and every method that
     * uses it.
     */
    private lateinit var illustratorEdit: EditMultipleLookUpItem
    private lateinit var narratorEdit: EditMultipleLookUpItem
    private lateinit var editorEdit: EditMultipleLookUpItem
    private lateinit var translatorEdit: EditMultipleLookUpItem
    private lateinit var coverArtistEdit: EditMultipleLookUpItem
    private lateinit var photographerEdit: EditMultipleLookUpItem
    private lateinit var ghostwriterEdit: EditMultipleLookUpItem
    private lateinit var forewordAuthorEdit: EditMultipleLookUpItem

    override fun getTabTitle(): String = "Credits"

    /**
     * Every field of this tab is a multiple-value lookup.
     */
    override fun getAllEditLookUpItemFields(): List<EditLookUpItem> = emptyList()

    /**
     * Returns the same eight fields, in the fixed order of allFields.
     */
    override fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> = allFields

    /**
     * Builds a new list on each read, in the order used by both layouts and by validate, clear and
     * remove. A new credit kind must be added here as well as in onCreateView, the load and save
     * methods, the view model and getModifiedFieldNames.
     */
    private val allFields: List<EditMultipleLookUpItem>
        get() = listOf(
            illustratorEdit,
            narratorEdit,
            editorEdit,
            translatorEdit,
            coverArtistEdit,
            photographerEdit,
            ghostwriterEdit,
            forewordAuthorEdit
        )

    /**
     * Always empty: nothing on this tab blocks saving, whatever the lists hold.
     */
    override fun getCantSaveMessages(): List<String> = ArrayList()

    /**
     * Each field checks its own entries. The outcome stays with the fields, since this method
     * returns nothing.
     */
    override fun validateInputs() {
        allFields.forEach { it.validateValue() }
    }

    /**
     * Only the views are reset here; the view model's baseline keeps the lists it recorded.
     */
    override fun clearViews() {
        allFields.forEach { it.clearValue() }
    }

    /**
     * Runs on each field so the same view objects can be placed in a fresh layout, because Android
     * refuses to add a view that still has a parent.
     */
    override fun removeEditViewsFromParent() {
        allFields.forEach { it.removeFromParent() }
    }

    /**
     * Every lateinit field is assigned here, before the base onCreateView builds the hierarchy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        // The true argument is the same for all eight credit fields, while the Details tab passes
        // false for its Extras list.
        illustratorEdit = EditMultipleLookUpItem(context, "Illustrator", true, MultipleLookUpItemFieldListenerImpl(Illustrator::class.java))
        narratorEdit = EditMultipleLookUpItem(context, "Narrator", true, MultipleLookUpItemFieldListenerImpl(Narrator::class.java))
        editorEdit = EditMultipleLookUpItem(context, "Editor", true, MultipleLookUpItemFieldListenerImpl(Editor::class.java))
        translatorEdit = EditMultipleLookUpItem(context, "Translator", true, MultipleLookUpItemFieldListenerImpl(Translator::class.java))
        coverArtistEdit = EditMultipleLookUpItem(context, "Cover Artist", true, MultipleLookUpItemFieldListenerImpl(CoverArtist::class.java))
        photographerEdit = EditMultipleLookUpItem(context, "Photographer", true, MultipleLookUpItemFieldListenerImpl(Photographer::class.java))
        ghostwriterEdit = EditMultipleLookUpItem(context, "Ghostwriter", true, MultipleLookUpItemFieldListenerImpl(Ghostwriter::class.java))
        forewordAuthorEdit = EditMultipleLookUpItem(context, "Foreword Author", true, MultipleLookUpItemFieldListenerImpl(ForewordAuthor::class.java))

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun loadFromCollectible(collectible: Collectible) {
        // A collectible that is not a Book leaves every field as it was.
        if (collectible !is Book) return

        // Each field receives the book's list for its kind in the book's order, and that order
        // then counts in the order-sensitive comparison of getModifiedFieldNames.
        illustratorEdit.setValues(collectible.illustratorStringList)
        narratorEdit.setValues(collectible.narratorStringList)
        editorEdit.setValues(collectible.editorStringList)
        translatorEdit.setValues(collectible.translatorStringList)
        coverArtistEdit.setValues(collectible.coverArtistStringList)
        photographerEdit.setValues(collectible.photographerStringList)
        ghostwriterEdit.setValues(collectible.ghostWriterStringList)
        forewordAuthorEdit.setValues(collectible.forewordAuthorStringList)
    }

    override fun saveToCollectible(collectible: Collectible) {
        // Non-Book collectibles are left unchanged, matching loadFromCollectible.
        if (collectible !is Book) return

        // Each setter receives the field's current list as it stands; an empty list is passed on
        // with no check here.
        collectible.setIllustrators(illustratorEdit.values)
        collectible.setNarrators(narratorEdit.values)
        collectible.setEditors(editorEdit.values)
        collectible.setTranslators(translatorEdit.values)
        collectible.setCoverArtists(coverArtistEdit.values)
        collectible.setPhotographers(photographerEdit.values)
        collectible.setGhostwriters(ghostwriterEdit.values)
        collectible.setForewordAuthors(forewordAuthorEdit.values)
    }

    override fun recordInitialValues() {
        // The baseline is whatever the views hold at this moment. The book must already be loaded
        // into them, or getModifiedFieldNames will report more than the user's edits.
        viewModel.initialIllustrators = illustratorEdit.values
        viewModel.initialNarrators = narratorEdit.values
        viewModel.initialEditors = editorEdit.values
        viewModel.initialTranslators = translatorEdit.values
        viewModel.initialCoverArtists = coverArtistEdit.values
        viewModel.initialPhotographers = photographerEdit.values
        viewModel.initialGhostwriters = ghostwriterEdit.values
        viewModel.initialForewordAuthors = forewordAuthorEdit.values
    }

    override fun saveCurrentValuesToViewModel() {
        // Stores the edits in progress so loadValuesFromViewModel can put them back after the
        // views are rebuilt. The baseline fields are not touched.
        viewModel.illustrators = illustratorEdit.values
        viewModel.narrators = narratorEdit.values
        viewModel.editors = editorEdit.values
        viewModel.translators = translatorEdit.values
        viewModel.coverArtists = coverArtistEdit.values
        viewModel.photographers = photographerEdit.values
        viewModel.ghostwriters = ghostwriterEdit.values
        viewModel.forewordAuthors = forewordAuthorEdit.values
    }

    override fun loadValuesFromViewModel() {
        // Restores from the current-value fields only. Before saveCurrentValuesToViewModel has
        // run, these hold their empty-list defaults and would empty every field.
        illustratorEdit.setValues(viewModel.illustrators)
        narratorEdit.setValues(viewModel.narrators)
        editorEdit.setValues(viewModel.editors)
        translatorEdit.setValues(viewModel.translators)
        coverArtistEdit.setValues(viewModel.coverArtists)
        photographerEdit.setValues(viewModel.photographers)
        ghostwriterEdit.setValues(viewModel.ghostwriters)
        forewordAuthorEdit.setValues(viewModel.forewordAuthors)
    }

    /**
     * List inequality is order-sensitive, so reordering the same names counts as a change.
     */
    override fun getModifiedFieldNames(): List<String> {
        // Names are added in the order of allFields. For example, a baseline Narrators list of [A]
        // against a field holding [A, B] adds "Narrators", while two empty lists add nothing.
        val builder: MutableList<String> = mutableListOf()

        if (viewModel.initialIllustrators != illustratorEdit.values) builder.add("Illustrators")
        if (viewModel.initialNarrators != narratorEdit.values) builder.add("Narrators")
        if (viewModel.initialEditors != editorEdit.values) builder.add("Editors")
        if (viewModel.initialTranslators != translatorEdit.values) builder.add("Translators")
        if (viewModel.initialCoverArtists != coverArtistEdit.values) builder.add("Cover Artists")
        if (viewModel.initialPhotographers != photographerEdit.values) builder.add("Photographers")
        if (viewModel.initialGhostwriters != ghostwriterEdit.values) builder.add("Ghostwriters")
        if (viewModel.initialForewordAuthors != forewordAuthorEdit.values) builder.add("Foreword Authors")

        return builder
    }

    /**
     * One list per row.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        // The ScrollView lets the column of eight lists grow taller than the screen.
        val scrollView = ScrollView(context)

        val vlContent = LinearLayout(context)
        scrollView.addView(vlContent)
        vlContent.orientation = LinearLayout.VERTICAL

        // Each field spans the full width, one below the other, with the same margins for every
        // field.
        for (field in allFields) {
            field.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                setMarginsDp(4, 4, 4, 2)
            }
            vlContent.addView(field)
        }

        return scrollView
    }

    /**
     * Two lists side by side per row, each taking half the width.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val scrollView = ScrollView(context)

        val vlContent = LinearLayout(context)
        scrollView.addView(vlContent)
        vlContent.orientation = LinearLayout.VERTICAL

        // chunked(2) turns the eight fields into four pairs. An odd count would leave a last row
        // holding one field, which weight 1 would stretch across the full width.
        for (pair in allFields.chunked(2)) {
            val hlSpace = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                // Weight 0 keeps each row at its own wrapped height inside the vertical column.
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)
            }
            for (field in pair) {
                // Width 0 with weight 1 makes the two fields in a row split the width equally,
                // whatever their content.
                field.layoutParams = LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f).apply {
                    setMarginsDp(4, 4, 4, 2)
                }
                hlSpace.addView(field)
            }
            vlContent.addView(hlSpace)
        }

        return scrollView
    }

    /**
     * The initial* values are the baseline for getModifiedFieldNames; the others hold the edits
     * while the views are rebuilt.
     */
    class MyViewModel(handle: SavedStateHandle) : ViewModel() {
        // initial values
        var initialIllustrators by handle.delegate<List<String>>(emptyList())
        /**
         * Every baseline list defaults to empty, so a baseline that was never recorded compares
         * equal to empty fields.
         */
        var initialNarrators by handle.delegate<List<String>>(emptyList())
        var initialEditors by handle.delegate<List<String>>(emptyList())
        var initialTranslators by handle.delegate<List<String>>(emptyList())
        var initialCoverArtists by handle.delegate<List<String>>(emptyList())
        var initialPhotographers by handle.delegate<List<String>>(emptyList())
        var initialGhostwriters by handle.delegate<List<String>>(emptyList())
        var initialForewordAuthors by handle.delegate<List<String>>(emptyList())

        // current values
        var illustrators by handle.delegate<List<String>>(emptyList())
        /**
         * The current lists also default to empty, so restoring before any save empties the
         * fields.
         */
        var narrators by handle.delegate<List<String>>(emptyList())
        var editors by handle.delegate<List<String>>(emptyList())
        var translators by handle.delegate<List<String>>(emptyList())
        var coverArtists by handle.delegate<List<String>>(emptyList())
        var photographers by handle.delegate<List<String>>(emptyList())
        var ghostwriters by handle.delegate<List<String>>(emptyList())
        var forewordAuthors by handle.delegate<List<String>>(emptyList())
    }
}
