package com.renvinia.android.edit

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.add.PrefillData
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivityInput
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput

/**
 * Base of the tabs that build their own field views: one hierarchy for phones and one for large
 * layouts, made from the same field views. The field values live in the tab's view model while
 * the views are rebuilt.
 */
abstract class EditBaseFragmentMaterial : EditBaseFragment() {

    var editPrefillValues: EditPrefillValues? = null
    var inAddManuallyMode: Boolean = false
        set(value) {
            field = value
            configureForAddIfReady()
        }

    private var prefillData: PrefillData? = null
    private var viewsCreated = false
    private var didConfigureForAdd = false

    abstract fun getViewHierarchyForPhone(context: Context): View

    abstract fun getViewHierarchyForTablet(context: Context): View

    /** Detaches every field view, so it can be put into a new hierarchy. */
    abstract fun removeEditViewsFromParent()

    fun removeFromParent(view: View) = view.removeFromParent()

    abstract fun getAllEditLookUpItemFields(): List<EditLookUpItem>

    abstract fun getAllEditMultipleLookUpItemFields(): List<EditMultipleLookUpItem>

    abstract fun saveCurrentValuesToViewModel()

    abstract fun loadValuesFromViewModel()

    open fun configureForAddManually() {
    }

    open fun applyPrefill(data: PrefillData) {
    }

    fun setPrefillData(data: PrefillData?) {
        prefillData = data
    }

    /** In add mode, once the field views exist: defaults, then the prefill, then the values from the add screen. */
    private fun configureForAddIfReady() {
        if (!inAddManuallyMode || !viewsCreated || didConfigureForAdd) return
        didConfigureForAdd = true
        configureForAddManually()
        prefillData?.let { applyPrefill(it) }
        prefillWithAddAutoValues(editPrefillValues)
    }

    open fun prefillWithAddAutoValues(values: EditPrefillValues?) {
    }

    /** Full width, wrapped height, 4 dp margins. */
    val standardMarginParams: LinearLayout.LayoutParams
        get() = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMarginsDp(this, 4, 4, 4, 4)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        removeEditViewsFromParent()
        val context = inflater.context
        val root = if (resources.getBoolean(R.bool.large_layout)) getViewHierarchyForTablet(context) else getViewHierarchyForPhone(context)
        loadValuesFromViewModel()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewsCreated = true
        if (savedInstanceState != null) didConfigureForAdd = true
        configureForAddIfReady()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (view != null) saveCurrentValuesToViewModel()
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        saveCurrentValuesToViewModel()
        super.onDestroyView()
    }

    /** Opens the single-value picker for the pick list of lookUpItemClass and shows the picked value. */
    inner class LookUpItemListenerImpl(private val lookUpItemClass: Class<*>) : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(item: EditLookUpItem) {
            pushSinglePicker(lookUpItemClass) { item.value = it.displayName }
        }
    }

    /** Like LookUpItemListenerImpl; the edit button is handled by the field itself. */
    inner class EditableLookUpItemListenerImpl(private val lookUpItemClass: Class<*>) : EditEditableLookUpItem.EditableLookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(lookUpItem: EditLookUpItem) {
            pushSinglePicker(lookUpItemClass) { lookUpItem.value = it.displayName }
        }

        override fun onEditButtonPushed(lookUpItem: EditEditableLookUpItem) {
            onLookUpItemFieldClicked(lookUpItem)
        }
    }

    /** Adds picked values to the field, or replaces the tapped one. */
    inner class MultipleLookUpItemFieldListenerImpl(private val lookUpItemClass: Class<*>) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        override fun onEditRowClick(v: EditMultipleLookUpItem, replaceAt: Int) {
            pushSinglePicker(lookUpItemClass) { v.replaceValueAt(replaceAt, it.displayName) }
        }

        override fun onAddChipClicked(v: EditMultipleLookUpItem) {
            val info = CLZApplication.instance.pickListInfoProvider.getPickListInfoForClass(lookUpItemClass)
            onMultiplePicked = { items -> v.setValues(v.values + items.map { it.displayName }.filter { it !in v.values }) }
            multipleLookUpItemPickerLauncher.launch(MultipleLookUpItemPickerActivityInput(info, null, null))
        }
    }

    private fun pushSinglePicker(lookUpItemClass: Class<*>, onPicked: (ILookupItem) -> Unit) {
        val info = CLZApplication.instance.pickListInfoProvider.getPickListInfoForClass(lookUpItemClass)
        onSinglePicked = onPicked
        singleLookUpItemPickerLauncher.launch(SingleLookUpItemPickerActivityInput(info, null, null))
    }

    /** What the field that opened a picker does with the picked items, until the picker's result comes. */
    private var onSinglePicked: ((ILookupItem) -> Unit)? = null
    private var onMultiplePicked: ((List<ILookupItem>) -> Unit)? = null
    private val singleLookUpItemPickerLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { item ->
        item?.let { onSinglePicked?.invoke(it) }
        onSinglePicked = null
    }
    private val multipleLookUpItemPickerLauncher = registerForActivityResult(MultipleLookUpItemPickerActivity.Contract()) { items ->
        items?.let { onMultiplePicked?.invoke(it) }
        onMultiplePicked = null
    }
}
