/*
 * Implements the "Personal" tab of the book editor, holding eleven edit views: index, collection
 * status, rating, owner, quantity, location, tags, notes, dust-jacket switch, dust-jacket
 * condition and book condition. onCreateView builds those views, so it must run before any other
 * override that touches them. The phone and tablet builders then arrange the same views into a
 * scrolling column. Values move between three places: a Book (loadFromCollectible and
 * saveToCollectible), the views, and MyViewModel's current values (saveCurrentValuesToViewModel
 * and loadValuesFromViewModel). recordInitialValues stores a baseline in MyViewModel that
 * getModifiedFieldNames compares against the live views.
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
import com.renvinia.android.database.BookDatabase
import com.renvinia.android.entity.Book
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Condition
import com.renvinia.android.entity.Location
import com.renvinia.android.entity.Owner
import com.renvinia.android.entity.Tag
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.util.notEqualsIgnoreNull
import kotlinx.coroutines.runBlocking

class EditPersonalFragment : EditBaseFragmentMaterial() {
    /**
     * Used only by configureForAddManually, to look up the highest stored index number.
     */
    private val database: BookDatabase = CLZApplicationBooks.getInstance().database
    private val bookPrefs: BookPrefs = CLZApplicationBooks.getInstance().prefs

    // Views
    private val viewModel by viewModels<MyViewModel>()
    /**
     * Every lateinit view field is assigned in onCreateView; any method that reads one before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var indexEdit: EditNumberField
    private lateinit var collectionStatusEdit: EditCollectionStatusView
    private lateinit var ratingEdit: EditRatingView
    private lateinit var ownerEdit: EditLookUpItem
    private lateinit var quantityEdit: EditNumberField
    private lateinit var locationEdit: EditLookUpItem
    private lateinit var tagEdit: EditMultipleLookUpItem
    private lateinit var notesEdit: EditMultipleLineTextField
    private lateinit var hasDustJacketEdit: EditSwitchView
    private lateinit var dustJacketConditionEdit: EditLookUpItem
    private lateinit var bookConditionEdit: EditLookUpItem

    /**
     * Only PreFillDataBooks is applied; any other PrefillData is ignored. Each prefill value that
     * is non-null overwrites its field, and a null value leaves the field as it was. Index,
     * collection status, quantity and book condition are never prefilled here.
     */
    override fun applyPrefill(data: PrefillData) {
        if (data is PreFillDataBooks) {
            data.location?.let { locationEdit.value = it }
            data.owner?.let { ownerEdit.value = it }
            data.myRating?.let { ratingEdit.value = it.toInt() }
            data.tags?.let { tagEdit.setValues(it) }
            data.notes?.let { notesEdit.value = it }
            data.dustJacketCondition?.let { dustJacketConditionEdit.value = it }
            data.hasDustJacket?.let { hasDustJacketEdit.value = it }
        }
    }

    /**
     * Resets all eleven fields through each view's own clearValue. MyViewModel is not touched, so
     * the recorded baseline stays as it was.
     */
    override fun clearViews() {
        indexEdit.clearValue()
        collectionStatusEdit.clearValue()
        ratingEdit.clearValue()
        ownerEdit.clearValue()
        quantityEdit.clearValue()
        locationEdit.clearValue()
        tagEdit.clearValue()
        notesEdit.clearValue()
        hasDustJacketEdit.clearValue()
        dustJacketConditionEdit.clearValue()
        bookConditionEdit.clearValue()
    }

    /**
     * Fresh items start with quantity 1. The index is one past the highest index already stored,
     * so a database whose highest index is 41 gives 42. runBlocking holds the calling thread
     * until that query returns, so the field is filled before this method exits.
     */
    override fun configureForAddManually() {
        quantityEdit.setValue(1)
        runBlocking {
            indexEdit.setValue(database.helper.getHighestIndexNumberInDatabase().toInt() + 1)
        }
    }

    /**
     * The tag field is a multiple-value lookup and is returned by getAllEditMultipleLookUpItemFields
     * instead of here.
     */
    override fun getAllEditLookUpItemFields(): List<EditLookUpItem> {
        return listOf(
                ownerEdit,
                locationEdit,
                dustJacketConditionEdit,
                bookConditionEdit
        )
    }

    /**
     * Tags are the only multiple-value lookup field on this tab, so the list has exactly one
     * entry.
     */
    override fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> {
        return listOf(tagEdit)
    }

    /**
     * Returns a new empty list each time, so this tab adds no messages of its own.
     */
    override fun getCantSaveMessages(): List<String> {
        return ArrayList()
    }

    /**
     * Read straight from the view, so it reflects the current selection even when that selection
     * has not yet been saved to the view model or a Book.
     */
    val collectionStatus: CollectionStatus
        get() = collectionStatusEdit.value

    /**
     * Compares each baseline stored by recordInitialValues with the matching view's current value.
     * For every field that differs, its display label is added, in a fixed order. Number fields
     * are compared through intValue. Tags use Kotlin List equality, so order counts: a baseline of
     * [a, b] against a current value of [b, a] reports "Tags". If recordInitialValues was never
     * called, the view model defaults (0, IN_COLLECTION, null, empty, false) serve as the
     * baseline.
     */
    override fun getModifiedFieldNames(): List<String> {
        val builder: MutableList<String> = mutableListOf()

        // Example: the baseline index is 42 and the user types 43, so intValue differs and "Index"
        // is added.
        if (viewModel.initialIndex != indexEdit.intValue) builder.add("Index")
        if (viewModel.initialCollectionStatus != collectionStatusEdit.value) builder.add("Collection Status")
        if (viewModel.initialMyRating != ratingEdit.value) builder.add("My Rating")
        if (viewModel.initialOwner.notEqualsIgnoreNull(ownerEdit.value)) builder.add("Owner")
        if (viewModel.initialQuantity != quantityEdit.intValue) builder.add("Quantity")
        if (viewModel.initialLocation.notEqualsIgnoreNull(locationEdit.value)) builder.add("Location")
        if (viewModel.initialTags != tagEdit.values) builder.add("Tags")
        if (viewModel.initialNotes.notEqualsIgnoreNull(notesEdit.value)) builder.add("Notes")
        if (viewModel.initialHasDustJacket != hasDustJacketEdit.value) builder.add("Has Dust Jacket")
        if (viewModel.initialDustJacketCondition.notEqualsIgnoreNull(dustJacketConditionEdit.value)) builder.add("Dust Jacket Condition")
        if (viewModel.initialBookCondition.notEqualsIgnoreNull(bookConditionEdit.value)) builder.add("Book Condition")

        return builder
    }

    override fun getTabTitle(): String {
        return "Personal"
    }

    /**
     * Builds a vertical column inside a ScrollView with these rows: collection status, index with
     * quantity, location with owner, rating, book condition, the dust-jacket switch with its
     * condition, tags, and notes. Each edit view is added to a new parent here, and Android
     * refuses to add a view that still has a parent. So the views must be detached, for example by
     * removeEditViewsFromParent, before this builder or the tablet builder runs again.
     */
    override fun getViewHierarchyForPhone(context: Context): View {
        val scrollView = ScrollView(context)

        val vlContent = LinearLayout(context)
        scrollView.addView(vlContent)
        vlContent.orientation = LinearLayout.VERTICAL

        run {
            collectionStatusEdit.run {
                // The height is fixed at 54dp, converted to pixels, while the width fills the
                // column.
                layoutParams = LinearLayout.LayoutParams(
                        MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1.0f
                ).apply {
                    setMarginsDp(4, 4, 4, 4)
                }
                vlContent.addView(this)
            }
        }
        run {
            // The row's weight of 0 and wrap height make it take only the height its children need
            // within the column.
            val hlSpace = LinearLayout(context)
            hlSpace.orientation = LinearLayout.HORIZONTAL
            hlSpace.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            indexEdit.run {
                // Width 0 with weight 1 on both index and quantity makes them split the row's
                // width equally after margins.
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

                hlSpace.addView(this)
            }

            quantityEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

                hlSpace.addView(this)
            }

            vlContent.addView(hlSpace)
        }
        run {
            val hlSpace = LinearLayout(context)
            hlSpace.orientation = LinearLayout.HORIZONTAL
            hlSpace.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            // Location and owner use the same weight 1 pattern, so each takes half of the row.
            locationEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

	            hlSpace.addView(this)
            }

	        ownerEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

                hlSpace.addView(this)
            }

            vlContent.addView(hlSpace)
        }
        run {
            ratingEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        MATCH_PARENT, CLZUtils.convertDpToPixel(54), 1.0f
                ).apply {
                    setMarginsDp(4, 4, 4, 4)
                }
                vlContent.addView(this)
            }
        }
        run {
            bookConditionEdit.run {
                // Book condition sits on its own full row and uses the fragment's
                // standardMarginParams rather than params built here.
                vlContent.addView(this, standardMarginParams)
            }
        }
        run {
            val hlSpace = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)
            }

            hasDustJacketEdit.run {
	            // The switch has a fixed size of 100dp by 54dp and weight 0, so it keeps that
	            // width. The condition field beside it has weight 1 and takes all remaining width.
	            // The switch's top margin is 7dp, against 2dp on the text-style fields.
	            layoutParams = LinearLayout.LayoutParams(
                        CLZUtils.convertDpToPixel(100), CLZUtils.convertDpToPixel(54), 0f
                ).apply {
                    setMarginsDp(4, 7, 4, 2)
                }
	            hlSpace.addView(this)
            }

            dustJacketConditionEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

                hlSpace.addView(this)
            }

            vlContent.addView(hlSpace)
        }
        run {
            tagEdit.run {
                vlContent.addView(this, standardMarginParams)
            }
        }
        run {
            notesEdit.run {
                vlContent.addView(this, standardMarginParams)
            }
        }

        return scrollView
    }

    /**
     * Uses the same views as the phone layout, with these differences: index, collection status
     * and quantity share the first row, and rating gets a row of its own instead of full-width
     * placement. The remaining rows match the phone order.
     */
    override fun getViewHierarchyForTablet(context: Context): View {
        val scrollView = ScrollView(context)

        val vlContent = LinearLayout(context)
        scrollView.addView(vlContent)
        vlContent.orientation = LinearLayout.VERTICAL

        run {
            val hlSpace = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)
            }

            indexEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

                hlSpace.addView(this)
            }

	        collectionStatusEdit.run {
                // Width 0 with weight 1, like index and quantity, so the three fields each get a
                // third of the row. The height stays at a fixed 54dp.
                layoutParams = LinearLayout.LayoutParams(
                        0, CLZUtils.convertDpToPixel(54), 1.0f
                ).apply {
                    setMarginsDp(4, 7, 4, 2)
                }

                hlSpace.addView(this)
            }

	        quantityEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

                hlSpace.addView(this)
            }

            vlContent.addView(hlSpace)
        }
        run {
            val hlSpace = LinearLayout(context)
            hlSpace.orientation = LinearLayout.HORIZONTAL
            hlSpace.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            locationEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

	            hlSpace.addView(this)
            }

            ownerEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

	            hlSpace.addView(this)
            }

         	vlContent.addView(hlSpace)
        }
        run {
            val hlSpace = LinearLayout(context)
            hlSpace.orientation = LinearLayout.HORIZONTAL
            hlSpace.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)

            ratingEdit.run {
                // Rating is the only child in its row, so weight 1 makes it fill the row's width.
                layoutParams = LinearLayout.LayoutParams(
                        0, CLZUtils.convertDpToPixel(54), 1.0f
                ).apply {
                    setMarginsDp(4, 7, 4, 2)
                }

                hlSpace.addView(this)
            }

         	vlContent.addView(hlSpace)
        }
        run {
            bookConditionEdit.run {
                vlContent.addView(this, standardMarginParams)
            }
        }
        run {
            val hlSpace = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 0f)
            }

            hasDustJacketEdit.run {
            	layoutParams = LinearLayout.LayoutParams(
                        CLZUtils.convertDpToPixel(100), CLZUtils.convertDpToPixel(54), 0f
                ).apply {
                    setMarginsDp(4, 7, 4, 2)
                }

                hlSpace.addView(this)
            }

            dustJacketConditionEdit.run {
                layoutParams = LinearLayout.LayoutParams(
                        0, WRAP_CONTENT, 1.0f
                ).apply {
                    setMarginsDp(4, 2, 4, 2)
                }

                hlSpace.addView(this)
            }

            vlContent.addView(hlSpace)
        }
        run {
            tagEdit.run {
                vlContent.addView(this, standardMarginParams)
            }
        }
        run {
            notesEdit.run {
                vlContent.addView(this, standardMarginParams)
            }
        }

        return scrollView
    }

    /**
     * Does nothing unless the collectible is a Book. Lookup fields receive the Book's string forms
     * (ownerString, locationString, tagStringList and the condition strings) rather than entity
     * objects.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        if(collectible !is Book) return

        indexEdit.setValue(collectible.index)
        collectionStatusEdit.value = collectible.getCollectionStatus()
        ratingEdit.value = collectible.getMyRating()
        ownerEdit.value = collectible.ownerString
        quantityEdit.setValue(collectible.quantity)
        locationEdit.value = collectible.locationString
        tagEdit.setValues(collectible.tagStringList)
        notesEdit.value = collectible.getNotes()
        hasDustJacketEdit.value = collectible.getHasDustJacket()
        dustJacketConditionEdit.value = collectible.dustJacketConditionString
        bookConditionEdit.value = collectible.conditionString
    }

    /**
     * The reverse of saveCurrentValuesToViewModel. The view model's values live in a
     * SavedStateHandle, so field contents saved there can be restored after the fragment or its
     * views are recreated.
     */
    override fun loadValuesFromViewModel() {
        indexEdit.setValue(viewModel.index)
        collectionStatusEdit.value = viewModel.collectionStatus
        ratingEdit.value = viewModel.myRating
        ownerEdit.value = viewModel.owner
        quantityEdit.setValue(viewModel.quantity)
        locationEdit.value = viewModel.location
        tagEdit.setValues(viewModel.tags)
        notesEdit.value = viewModel.notes
        hasDustJacketEdit.value = viewModel.hasDustJacket
        dustJacketConditionEdit.value = viewModel.dustJacketCondition
        bookConditionEdit.value = viewModel.bookCondition
    }

    /**
     * All eleven views are built before super.onCreateView is called, so every lateinit field is
     * set by the time it returns. Each lookup field gets a listener bound to an entity class.
     * Dust-jacket condition and book condition are both bound to Condition.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        indexEdit = EditNumberField(context, "Index")
        collectionStatusEdit = EditCollectionStatusView(context, "Collection Status")
        ratingEdit = EditRatingView(context, "My Rating")
        ownerEdit = EditLookUpItem(context, "Owner", LookUpItemListenerImpl(Owner::class.java))
        quantityEdit = EditNumberField(context, "Quantity")
        locationEdit = EditLookUpItem(context, "Location", LookUpItemListenerImpl(Location::class.java))
        tagEdit = EditMultipleLookUpItem(context, "Tags", false, MultipleLookUpItemFieldListenerImpl(Tag::class.java))
        notesEdit = EditMultipleLineTextField(context, "Notes")
        hasDustJacketEdit = EditSwitchView(context, "Dust Jacket")
        dustJacketConditionEdit = EditLookUpItem(context, "Dust Jacket Condition", LookUpItemListenerImpl(Condition::class.java))
        bookConditionEdit = EditLookUpItem(context, "Book Condition", LookUpItemListenerImpl(Condition::class.java))

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Saves the current view values as the baseline for getModifiedFieldNames. The baseline is
     * stored in the SavedStateHandle, so it survives recreation. If this is called before values
     * are loaded into the views, the baseline is the empty field state, and every loaded value
     * then reports as modified.
     */
    override fun recordInitialValues() {
        viewModel.initialIndex = indexEdit.intValue
        viewModel.initialCollectionStatus = collectionStatusEdit.value
        viewModel.initialMyRating = ratingEdit.value
        viewModel.initialOwner = ownerEdit.value
        viewModel.initialQuantity = quantityEdit.intValue
        viewModel.initialLocation = locationEdit.value
        viewModel.initialTags = tagEdit.values
        viewModel.initialNotes = notesEdit.value
        viewModel.initialHasDustJacket = hasDustJacketEdit.value
        viewModel.initialDustJacketCondition = dustJacketConditionEdit.value
        viewModel.initialBookCondition = bookConditionEdit.value
    }

    /**
     * Detaches each view from its current container so a layout builder can add it to a new one
     * without Android rejecting it.
     */
    override fun removeEditViewsFromParent() {
        indexEdit.removeFromParent()
        collectionStatusEdit.removeFromParent()
        ratingEdit.removeFromParent()
        ownerEdit.removeFromParent()
        quantityEdit.removeFromParent()
        locationEdit.removeFromParent()
        tagEdit.removeFromParent()
        notesEdit.removeFromParent()
        hasDustJacketEdit.removeFromParent()
        dustJacketConditionEdit.removeFromParent()
        bookConditionEdit.removeFromParent()
    }

    /**
     * Number fields are stored through intValue, and tags as the view's list of strings, matching
     * the types the view model's delegates hold.
     */
    override fun saveCurrentValuesToViewModel() {
        viewModel.index = indexEdit.intValue
        viewModel.collectionStatus = collectionStatusEdit.value
        viewModel.myRating = ratingEdit.value
        viewModel.owner = ownerEdit.value
        viewModel.quantity = quantityEdit.intValue
        viewModel.location = locationEdit.value
        viewModel.tags = tagEdit.values
        viewModel.notes = notesEdit.value
        viewModel.hasDustJacket = hasDustJacketEdit.value
        viewModel.dustJacketCondition = dustJacketConditionEdit.value
        viewModel.bookCondition = bookConditionEdit.value
    }

    /**
     * Does nothing unless the collectible is a Book. The setters receive raw view values,
     * including the string values of the lookup fields. bookConditionEdit is written through
     * setCondition.
     */
    override fun saveToCollectible(collectible: Collectible) {
        if(collectible !is Book) return

        collectible.setIndex(indexEdit.intValue)
        collectible.setCollectionStatus(collectionStatusEdit.value)
        collectible.setMyRating(ratingEdit.value)
        collectible.setOwner(ownerEdit.value)
        collectible.setQuantity(quantityEdit.intValue)
        collectible.setLocation(locationEdit.value)
        collectible.setTags(tagEdit.values)
        collectible.setNotes(notesEdit.value)
        collectible.setHasDustJacket(hasDustJacketEdit.value)
        collectible.setDustJacketCondition(dustJacketConditionEdit.value)
        collectible.setCondition(bookConditionEdit.value)
    }

    /**
     * Calls validateValue on every field in the same order as the other per-field methods, so that
     * each view can check its own content.
     */
    override fun validateInputs() {
        indexEdit.validateValue()
        collectionStatusEdit.validateValue()
        ratingEdit.validateValue()
        ownerEdit.validateValue()
        quantityEdit.validateValue()
        locationEdit.validateValue()
        tagEdit.validateValue()
        notesEdit.validateValue()
        hasDustJacketEdit.validateValue()
        dustJacketConditionEdit.validateValue()
        bookConditionEdit.validateValue()
    }

    /**
     * Holds two matching sets of properties: a baseline written by recordInitialValues and current
     * values written by saveCurrentValuesToViewModel. Each property is stored through the
     * SavedStateHandle with a default that applies until the first write. Quantity defaults to 0
     * here, while configureForAddManually puts 1 into the view.
     */
    class MyViewModel(handle: SavedStateHandle) : ViewModel() {
        // initial values
        var initialIndex by handle.delegate(0)
        var initialCollectionStatus by handle.delegate(CollectionStatus.IN_COLLECTION)
        var initialMyRating by handle.delegate(0)
        var initialOwner by handle.delegate<String?>(null)
        var initialQuantity by handle.delegate(0)
        var initialLocation by handle.delegate<String?>(null)
        var initialTags by handle.delegate<List<String>>(emptyList())
        var initialNotes by handle.delegate<String?>(null)
        var initialHasDustJacket by handle.delegate(false)
        var initialDustJacketCondition by handle.delegate<String?>(null)
        var initialBookCondition by handle.delegate<String?>(null)

        // current values
        var index by handle.delegate(0)
        /**
         * Collection status defaults to IN_COLLECTION in both sets, while rating defaults to 0 and
         * the dust-jacket flag to false.
         */
        var collectionStatus by handle.delegate(CollectionStatus.IN_COLLECTION)
        var myRating by handle.delegate(0)
        var owner by handle.delegate<String?>(null)
        var quantity by handle.delegate(0)
        var location by handle.delegate<String?>(null)
        var tags by handle.delegate<List<String>>(emptyList())
        var notes by handle.delegate<String?>(null)
        var hasDustJacket by handle.delegate(false)
        var dustJacketCondition by handle.delegate<String?>(null)
        var bookCondition by handle.delegate<String?>(null)
    }
}
