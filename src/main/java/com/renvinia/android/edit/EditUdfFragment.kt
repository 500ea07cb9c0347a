/*
 * Builds the custom fields tab from the user defined field definitions in the database.
 * onCreateView reads the definitions and makes a UdfEditField for each one that holds a value. The
 * hierarchy then places those fields in rows, with separator and new-line entries shaping the
 * rows. Loading and saving walk the definitions and move each field's UdfValue to and from the
 * collectible. Lookup fields open picker fragments through the edit fragment listener, keyed by
 * the definition's identifier. A saved-state view model keeps current values across view rebuilds,
 * plus a baseline that modified-field detection compares against.
 */
package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.renvinia.CLZUtils
import com.renvinia.android.CLZApplication
import com.renvinia.android.add.PrefillData
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerFragment
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerFragment
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import kotlinx.coroutines.runBlocking

/**
 * Custom fields tab: one edit field per user defined field, in the definitions' order. Each field
 * reads and writes its value as a UdfValue, which the collectible stores by the definition's
 * storage type.
 */
abstract class EditUdfFragment : EditBaseFragmentMaterial() {

    /**
     * Both are taken from the application instance when the fragment is constructed, so that
     * instance must exist by then.
     */
    private val database = CLZApplication.instance.database
    private val currencyManager = CLZApplication.instance.currencyManager

    /**
     * Field values keyed by the definition's identifier. The initial map is the baseline for
     * getModifiedFieldNames; the other holds the edits while the views are rebuilt.
     */
    class MyViewModel(private val handle: SavedStateHandle) : ViewModel() {
        /**
         * A read before any write returns a new empty map each time, so values must be stored by
         * assigning a whole map, never by changing the returned one.
         */
        var initialValues: HashMap<String, UdfValue<*>>
            get() = handle["initialValues"] ?: HashMap()
            set(value) { handle["initialValues"] = value }
        var values: HashMap<String, UdfValue<*>>
            get() = handle["values"] ?: HashMap()
            set(value) { handle["values"] = value }
    }

    /**
     * Scoped to this fragment, so its values outlast the fragment's view being destroyed and
     * rebuilt.
     */
    private val viewModel: MyViewModel by viewModels()

    /**
     * Holds every definition, layout entries included; getViewHierarchy needs those entries to
     * break rows and draw lines, although they get no field.
     */
    private var udfDefinitions: List<UdfDefinitionBase> = emptyList()

    /** Keyed by the definition's identifier, in the definitions' order. */
    private val udfFields = LinkedHashMap<String, UdfEditField>()
    /**
     * These lists keep the raw lookup views for the base fragment; they are emptied and refilled
     * on each onCreateView, alongside udfFields.
     */
    private val lookUpItemFields = mutableListOf<EditLookUpItem>()
    private val multipleLookUpItemFields = mutableListOf<EditMultipleLookUpItem>()

    override fun getTabTitle(): String = "Custom Fields"

    override fun getAllEditLookUpItemFields(): List<EditLookUpItem> = lookUpItemFields

    override fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem> = multipleLookUpItemFields

    /**
     * Separator and new-line entries only shape the layout and carry no value.
     */
    private fun isLayoutEntry(udfDefinition: UdfDefinitionBase): Boolean =
        udfDefinition.displayType == UdfDefinitionBase.DISPLAY_TYPE_SEPARATOR || udfDefinition.displayType == UdfDefinitionBase.DISPLAY_TYPE_NEWLINE

    /**
     * The definitions are read before the base onCreateView builds the hierarchy, so every field
     * exists by then.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        // Clearing first drops the fields of an earlier view, so a rebuild never keeps stale
        // fields or duplicate lookup entries.
        udfFields.clear()
        lookUpItemFields.clear()
        multipleLookUpItemFields.clear()

        // The database read and any option lookups in newEditFieldFor run blocking on the calling
        // thread.
        runBlocking {
            udfDefinitions = database.helper.getUdfDefinitions()
            for (udfDefinition in udfDefinitions) {
                if (isLayoutEntry(udfDefinition)) continue
                udfFields[udfDefinition.identifier] = newEditFieldFor(context, udfDefinition)
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Weight, size, currency and percentage fields show their unit, and the storage type picks
     * the decimal or whole-number field.
     */
    private fun newEditFieldFor(context: Context, udfDefinition: UdfDefinitionBase): UdfEditField {
        // For example, WEIGHT_KG with DECIMAL storage gives an EditUdfDecimalWithSuffixField
        // titled with the name and ending in kg, and PERCENTAGE reaches the else branch and gets
        // %. Any storage type other than DECIMAL or INT, or any unlisted control type, makes error
        // throw an IllegalStateException.
        return when (udfDefinition.controlType) {
            UdfControlType.WEIGHT_G, UdfControlType.WEIGHT_KG, UdfControlType.WEIGHT_OZ, UdfControlType.WEIGHT_LB,
            UdfControlType.SIZE_MM, UdfControlType.SIZE_CM, UdfControlType.SIZE_IN, UdfControlType.PERCENTAGE -> {
                val suffixString: String = when (udfDefinition.controlType) {
                    UdfControlType.WEIGHT_G -> "g"
                    UdfControlType.WEIGHT_KG -> "kg"
                    UdfControlType.WEIGHT_OZ -> "oz"
                    UdfControlType.WEIGHT_LB -> "lb"
                    UdfControlType.SIZE_MM -> "mm"
                    UdfControlType.SIZE_CM -> "cm"
                    UdfControlType.SIZE_IN -> "in"
                    else -> "%"
                }
                when (udfDefinition.storageType) {
                    UdfStorageType.DECIMAL -> EditUdfDecimalWithSuffixField(context).apply {
                        title = udfDefinition.name
                        this.suffixString = suffixString
                    }
                    UdfStorageType.INT -> EditUdfNumericalWithSuffixField(context).apply {
                        title = udfDefinition.name
                        this.suffixString = suffixString
                    }
                    else -> error("invalid storage type")
                }
            }
            UdfControlType.CURRENCY -> {
                // The currency symbol from the definition's displayType is shown as the prefix.
                val currency = currencyManager.getCurrencyForCode(udfDefinition.displayType)
                // Same choice as for the unit fields: DECIMAL storage gets the BigDecimal field,
                // INT the whole-number one, and anything else throws.
                when (udfDefinition.storageType) {
                    UdfStorageType.DECIMAL -> EditUdfDecimalWithPrefixField(context).apply {
                        title = udfDefinition.name
                        prefixString = currency.symbol
                    }
                    UdfStorageType.INT -> EditUdfNumericalWithPrefixField(context).apply {
                        title = udfDefinition.name
                        prefixString = currency.symbol
                    }
                    else -> error("invalid storage type")
                }
            }
            UdfControlType.TEXT -> EditTextField(context, udfDefinition.name)
            UdfControlType.TEXTAREA -> EditMultipleLineTextField(context, udfDefinition.name)
            UdfControlType.BOOLEAN -> EditSwitchView(context, udfDefinition.name)
            UdfControlType.NUMBER -> EditNumberField(context, udfDefinition.name)
            UdfControlType.DECIMAL -> EditBigDecimalField(context, udfDefinition.name)
            // The options are read from the database once, when the field is made, in the order
            // udfGetLookupItems returns them.
            UdfControlType.SELECT -> EditFixedListField(context).apply {
                title = udfDefinition.name
                setOptions(lookupOptionsFor(udfDefinition))
            }
            UdfControlType.BUTTONGROUP -> EditButtonGroupField(context).apply {
                title = udfDefinition.name
                setOptions(lookupOptionsFor(udfDefinition))
            }
            // Also listed in multipleLookUpItemFields, which getAllEditMultipleLookUpItemFields
            // hands to the base fragment.
            UdfControlType.TAGLIST, UdfControlType.CHECKLIST, UdfControlType.NAMELIST, UdfControlType.PERSONLIST -> {
                val field = EditMultipleLookUpItem(context, udfDefinition.title, false, UdfMultipleLookUpItemFieldListener(udfDefinition))
                multipleLookUpItemFields.add(field)
                field
            }
            UdfControlType.COMBOBOX -> {
                // EditLookUpItem does not implement UdfEditField, so udfFields holds a wrapper,
                // while lookUpItemFields keeps the raw view for the base fragment.
                val field = EditLookUpItem(context, udfDefinition.title, UdfLookUpItemFieldListener(udfDefinition))
                lookUpItemFields.add(field)
                LookUpItemUdfEditField(field)
            }
            UdfControlType.DATE -> {
                val field = EditDateView(context, udfDefinition.name)
                field.editDateViewListener = EditDateView.EditDateViewListener {
                    // The picker opens on the field's current date and writes the picked parts
                    // back into the field.
                    DatePickerFragment.newInstance(field.dateYear, field.dateMonth, field.dateDay) { _, pickedYear, monthOfYear, dayOfMonth ->
                        field.dateYear = pickedYear
                        field.dateMonth = monthOfYear
                        field.dateDay = dayOfMonth
                    }.show(childFragmentManager, "fragment_tag_edit_date")
                }
                field
            }
            // Time values are edited as a duration.
            UdfControlType.TIME -> EditDurationField(context).apply { title = udfDefinition.name }
            else -> error("invalid control type")
        }
    }

    /**
     * A null display name becomes an empty string, so every lookup item keeps its place among the
     * options.
     */
    private fun lookupOptionsFor(udfDefinition: UdfDefinitionBase): List<SimpleLookupItem> = runBlocking {
        // Each item keeps its raw sort name next to the display name.
        database.helper.udfGetLookupItems(udfDefinition).map { SimpleLookupItem(it.displayName ?: "", it.rawSortName) }
    }

    /**
     * Stands an EditLookUpItem in for a user defined field: its text is the single lookup value.
     */
    private class LookUpItemUdfEditField(private val field: EditLookUpItem) : UdfEditField {
        override fun getView(): View = field

        /**
         * Only the shown text survives: a set value becomes a SimpleLookupItem with a null second
         * argument, and an empty field gives UdfValue(null).
         */
        override fun getUdfValue(): UdfValue<*> = UdfValue(field.value?.let { SimpleLookupItem(it, null) })

        override fun setUdfValue(udfValue: UdfValue<*>) {
            // A null value, or a null display name, leaves the field empty.
            field.value = (udfValue.value as SimpleLookupItem?)?.displayName
        }

        override fun udfIsFullWidth(): Boolean = false

        override fun getLayoutParamHeightPx(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

        override fun getTopOffsetDp(): Int = 0

        override fun udfValidate() {
            field.validateValue()
        }

        override fun udfClear() {
            field.clearValue()
        }
    }

    /** Opens the single-value picker for the definition's own list and shows the picked value. */
    inner class UdfLookUpItemFieldListener(private val udfDefinition: UdfDefinitionBase) : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(item: EditLookUpItem) {
            val fragment = SingleLookUpItemPickerFragment.newInstance(null, udfDefinition)
            fragment.singleLookUpItemPickerFragmentListener = SingleLookUpItemPickerFragment.SingleLookUpItemPickerFragmentListener { _, picked ->
                item.value = picked.displayName
            }
            // The picker is shown only if editFragmentListener is set; otherwise it is created and
            // dropped.
            editFragmentListener?.requestPushSingleLookUpItemPickerFragment(fragment, udfDefinition.identifier)
        }
    }

    /** Adds the picked values of the definition's own list, or replaces the tapped one. */
    inner class UdfMultipleLookUpItemFieldListener(private val udfDefinition: UdfDefinitionBase) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        /**
         * replaceAt is the position of the tapped value, which the picked display name overwrites.
         */
        override fun onEditRowClick(v: EditMultipleLookUpItem, replaceAt: Int) {
            val fragment = SingleLookUpItemPickerFragment.newInstance(null, udfDefinition)
            fragment.singleLookUpItemPickerFragmentListener = SingleLookUpItemPickerFragment.SingleLookUpItemPickerFragmentListener { _, picked ->
                v.replaceValueAt(replaceAt, picked.displayName)
            }
            editFragmentListener?.requestPushSingleLookUpItemPickerFragment(fragment, udfDefinition.identifier)
        }

        override fun onAddChipClicked(v: EditMultipleLookUpItem) {
            val fragment = MultipleLookUpItemPickerFragment.newInstance(null, udfDefinition)
            fragment.multipleLookUpItemPickerFragmentListener = MultipleLookUpItemPickerFragment.MultipleLookUpItemPickerFragmentListener { _, items ->
                v.setValues(v.values + items.map { it.displayName }.filter { it !in v.values })
            }
            editFragmentListener?.requestPushMultipleValueFragment(fragment, udfDefinition.identifier)
        }
    }

    override fun validateInputs() {
        udfFields.values.forEach { it.udfValidate() }
    }

    override fun clearViews() {
        udfFields.values.forEach { it.udfClear() }
    }

    override fun removeEditViewsFromParent() {
        // Wrapped lookup fields detach the EditLookUpItem itself, since that is what their view
        // returns.
        udfFields.values.forEach { it.view.removeFromParent() }
    }

    /**
     * Layout entries have no field and are skipped, so only value-bearing definitions are read
     * from the collectible.
     */
    override fun loadFromCollectible(collectible: Collectible) {
        runBlocking {
            for (udfDefinition in udfDefinitions) {
                val field = udfFields[udfDefinition.identifier] ?: continue
                field.setUdfValue(collectible.getUdf(udfDefinition))
            }
        }
    }

    /**
     * The collectible receives each field's current UdfValue, whatever its control type.
     */
    override fun saveToCollectible(collectible: Collectible) {
        runBlocking {
            for (udfDefinition in udfDefinitions) {
                val field = udfFields[udfDefinition.identifier] ?: continue
                collectible.setUdf(udfDefinition, field.udfValue)
            }
        }
    }

    /**
     * A snapshot of every field, keyed by identifier, used both for view rebuilds and for the
     * baseline.
     */
    private fun currentValues(): HashMap<String, UdfValue<*>> {
        val values = HashMap<String, UdfValue<*>>()
        udfFields.forEach { (identifier, field) -> values[identifier] = field.udfValue }
        return values
    }

    override fun saveCurrentValuesToViewModel() {
        viewModel.values = currentValues()
    }

    /**
     * Fields without a stored value keep what they show.
     */
    override fun loadValuesFromViewModel() {
        // Identifiers with no field in the rebuilt view are ignored.
        viewModel.values.forEach { (identifier, value) -> udfFields[identifier]?.setUdfValue(value) }
    }

    /**
     * Taken once the fields show their loaded values; later edits are measured against this
     * snapshot.
     */
    override fun recordInitialValues() {
        viewModel.initialValues = currentValues()
    }

    /**
     * Reports the name of every user defined field whose value differs from the baseline.
     */
    override fun getModifiedFieldNames(): List<String> {
        val initialValues = viewModel.initialValues
        val modifiedFields = ArrayList<String>()
        for (udfDefinition in udfDefinitions) {
            val field = udfFields[udfDefinition.identifier] ?: continue
            // A field missing from the baseline counts as modified, since the null lookup differs
            // from any UdfValue. Names are reported rather than identifiers.
            if (initialValues[udfDefinition.identifier] != field.udfValue) modifiedFields.add(udfDefinition.name)
        }
        return modifiedFields
    }

    /**
     * This tab adds no reason to block saving.
     */
    override fun getCantSaveMessages(): List<String> = ArrayList()

    /**
     * In add mode, the prefill values of the user defined fields fill their fields.
     */
    override fun applyPrefill(data: PrefillData) {
        // Prefill entries whose udfId has no field here are ignored.
        data.udfPrefillValues.forEach { udfFields[it.udfId]?.setUdfValue(it.udfValue) }
    }

    /**
     * Phones and tablets get the same layout.
     */
    override fun getViewHierarchyForPhone(context: Context): View = getViewHierarchy(context)

    override fun getViewHierarchyForTablet(context: Context): View = getViewHierarchy(context)

    /**
     * A full-width field gets its own row. Other fields go two to a row, each with weight 1; a row
     * left with one field is closed with an empty view of weight 1. A new-line entry closes the
     * current row, and a separator entry also draws a line.
     */
    private fun getViewHierarchy(context: Context): View {
        // With half-width A, B and C, then a new line, full-width D and half-width E, the layout
        // becomes a row of A and B, a row of C and a spacer, D alone, and a row of E and a spacer.
        val scrollView = ScrollView(context)
        val mainLayout = LinearLayout(context)
        mainLayout.orientation = LinearLayout.VERTICAL
        scrollView.addView(mainLayout)

        var currentRow: LinearLayout? = null

        // A row holding one field gets a weight-1 spacer, so that field keeps half the width
        // rather than stretching.
        fun closeRow() {
            currentRow?.let { row ->
                if (row.childCount == 1) row.addView(View(context), LinearLayout.LayoutParams(0, 0, 1.0f))
            }
            currentRow = null
        }

        for (udfDefinition in udfDefinitions) {
            if (isLayoutEntry(udfDefinition)) {
                closeRow()
                if (udfDefinition.displayType == UdfDefinitionBase.DISPLAY_TYPE_SEPARATOR) {
                    val line = View(context)
                    line.setBackgroundColor(0x1F000000)
                    mainLayout.addView(line, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1)).apply {
                        setMarginsDp(4, 8, 4, 8)
                    })
                }
                continue
            }
            // A definition whose field was not built is left out of the layout.
            val field = udfFields[udfDefinition.identifier] ?: continue
            val view = field.view
            val height = field.layoutParamHeightPx

            if (field.udfIsFullWidth()) {
                closeRow()
                // Full-width fields go straight into the vertical layout with weight 0 and the
                // height the field asks for.
                view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0f).apply {
                    setMarginsDp(4, 2 + field.topOffsetDp, 4, 2)
                }
                mainLayout.addView(view)
            } else {
                // A new row is made, and added to the main layout, only when a half-width field
                // finds no open row.
                val row = currentRow ?: LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f)
                    mainLayout.addView(this)
                }
                // Width 0 with weight 1 splits the row evenly between its two fields.
                view.layoutParams = LinearLayout.LayoutParams(0, height, 1.0f).apply {
                    setMarginsDp(4, 2 + field.topOffsetDp, 4, 2)
                }
                row.addView(view)
                // a horizontal row holds at most two fields
                currentRow = if (row.childCount >= 2) null else row
            }
        }
        // Closes the last row, padding it if it ended with a single field.
        closeRow()

        return scrollView
    }
}
