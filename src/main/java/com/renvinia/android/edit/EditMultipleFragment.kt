/*
 * Runs a bulk edit that applies one form to many collectibles at once. A subclass supplies the
 * form and writes it into one collectible. This base class hosts the form, builds the custom-field
 * (UDF) editors, sends picker results back to the field that asked, and runs the save. Saving goes
 * through invalidFields, a Yes/No confirmation and saveChanges. saveChanges shows a cancellable
 * progress dialog, calls validateFields and launches saveChangesProgress, which reads
 * collectibleIds and isSaveCanceled on an IO thread and posts progress back through a main-thread
 * Handler.
 */
package com.renvinia.android.edit

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.fragment.DeterminateProgressDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.iap.IapHelper
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivityInput
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.sorting.SortOption
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.CLZSnackBar

import gnu.trove.list.array.TIntArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Base for the bulk-edit screens; T is the collectible kind that saveToCollectible receives and
 * that every UDF field is cast to.
 */
abstract class EditMultipleFragment<T : Collectible> : RoboORMSherlockFragment(), LookUpItemPickerListener {

    /**
     * Set in onCreate from the application object; saveChangesProgress reads it from outside the
     * class, so it stays public.
     */
    lateinit var database: Database

    /**
     * Read when the fragment is constructed, before onCreate; used only to turn a currency UDF's
     * code into a symbol.
     */
    private val currencyManager = CLZApplication.getInstance().currencyManager
    private lateinit var appConstants: AppConstants
    /**
     * Set in onCreate together with database and appConstants.
     */
    lateinit var iapHelper: IapHelper

    /**
     * Focusable container built in onCreateView; clearFocusAndDismissKeyboard parks focus here to
     * pull it off text fields.
     */
    lateinit var rootFrameLayout: FrameLayout

    /**
     * getUdfFields turns only the entries that carry a udfDefinition into fields and skips the
     * rest.
     */
    var editOptions: List<EditMultipleOption> = listOf()
    /**
     * Its size drives the header text, the confirmation message, the progress dialog's maximum and
     * the number of save-loop passes.
     */
    var collectibleIds: TIntArrayList = TIntArrayList()
    /**
     * Reset to false at the start of each save, set by the progress dialog's cancel button, and
     * polled by the save loop before each collectible.
     */
    var isSaveCanceled = false

    /**
     * The field that opened the single picker; the result callback in onCreate fills it and then
     * clears it to null.
     */
    private var singleLookUpItemToPickFor: EditLookUpItem? = null
    /**
     * The field that opened the multi picker; the result callback in onCreate fills it and then
     * clears it to null.
     */
    private var multiLookUpItemToPickFor: EditMultipleLookUpItem? = null

    /**
     * Fetches the shared services before super.onCreate and registers both picker launchers here,
     * because activity-result contracts must be registered before the fragment is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        database = CLZApplication.getInstance().database
        appConstants = CLZApplication.getInstance().appConstants
        iapHelper = CLZApplication.getInstance().iapHelper

        super.onCreate(savedInstanceState)

        // A picked item's displayName replaces the field's value; a null result leaves the value
        // unchanged, but the target is cleared either way.
        singleLookUpItemPickerActivityResultLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { selectedItem: ILookupItem? ->
            selectedItem?.let { singleLookUpItemToPickFor?.value = it.displayName }
            singleLookUpItemToPickFor = null
        }

        multipleLookUpItemPickerActivityResultLauncher = registerForActivityResult(MultipleLookUpItemPickerActivity.Contract()) { selectedItems: List<ILookupItem>? ->
            selectedItems?.let {
                // Null and empty names are dropped, e.g. picks named "Red", "" and null give the
                // value list ["Red"], which replaces the field's values.
                multiLookUpItemToPickFor?.setValues(it.mapNotNull { it.displayName?.ifEmpty { null }  })
            }
            multiLookUpItemToPickFor = null
        }

        // Without this call the save item inflated in onCreateOptionsMenu would not show.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.fragment_edit_multiple, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Wraps the subclass's form in a frame tinted with the theme's themedBackgroundColor.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context

        rootFrameLayout = FrameLayout(context)
        // Letting the frame take focus in touch mode gives clearFocusAndDismissKeyboard somewhere
        // to move focus so that no text field keeps it.
        rootFrameLayout.isFocusable = true
        rootFrameLayout.isFocusableInTouchMode = true

        val outValue = TypedValue()
        // With resolveRefs set to true, the resolved colour lands in outValue.data, which is used
        // directly as a colour int.
        context.theme.resolveAttribute(R.attr.themedBackgroundColor, outValue, true)
        rootFrameLayout.setBackgroundColor(outValue.data)

        val root = getViewHierarchyFor(context);

        rootFrameLayout.addView(root);

        return rootFrameLayout
    }

    /**
     * Only menu_save is handled here; every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.menu_save -> {
                startSaveProcedure()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reached only from the Yes button of the confirmation dialog. The dialog's maximum equals the
     * id count, so the loop's last posted progress of i + 1 reaches it.
     */
    private fun saveChanges() {
        isSaveCanceled = false

        val dpFragment = DeterminateProgressDialogFragment.newInstance(
                "Edit Multiple",
                "Saving changes",
                "Preparing...",
                collectibleIds.size(),
                true,
                object : DeterminateProgressDialogFragment.OnCancelListener {
                    override fun onProgressFragmentCancel(fragment: DeterminateProgressDialogFragment) {
                        // The loop finishes the collectible it is on and stops before the next
                        // one.
                        isSaveCanceled = true
                    }
                })
        dpFragment.show(childFragmentManager, "ding");

        // Runs on the main thread before the coroutine is launched, so anything it does to the
        // form is done before saveToCollectible reads it.
        validateFields()

        // A no-argument Handler binds to the current thread's looper, here the main thread, so
        // runnables posted from the IO loop touch the dialog on the UI thread.
        val runOnUiThreadHandler = Handler()

        dpFragment.setMessage("Preparing...")

        // Launched in lifecycleScope, so the save coroutine is cancelled when the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch {
            saveChangesProgress(this@EditMultipleFragment, runOnUiThreadHandler, dpFragment)
        }
    }

    /**
     * Hides the keyboard only when a view inside the frame has focus, then moves focus to the
     * frame itself.
     */
    fun clearFocusAndDismissKeyboard() {
        rootFrameLayout.findFocus()?.let {
            val focus = rootFrameLayout.findFocus()
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(focus.windowToken, 0)
        }
        rootFrameLayout.requestFocus()
    }

    /**
     * Builds a two-part explanation that states the count twice, e.g. with 3 ids each part ends
     * "for 3 " plus collectibleNameForCount(3) lowercased. "Gray fields:" gets the secondary text
     * colour and "removed" is bold.
     */
    fun getHeaderViewForContext(context: Context): View {
        val textview = TextView(context)

        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.textColorSecondary, outValue, true)

        val description = SpannableStringBuilder("Modify a field to change the data for this field for ")
        description.append("${collectibleIds.size()} ${appConstants.collectibleNameForCount(collectibleIds.size()).lowercase()}.\n")

        // The start is recorded before each piece is appended, so the span covers exactly that
        // piece; the exclusive end keeps later appended text out of it.
        val grayStart = description.length
        description.append("Gray fields:")
        description.setSpan(ForegroundColorSpan(outValue.data), grayStart, description.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        description.append(" the contents for this field will be ")

        val boldStart = description.length
        description.append("removed")
        description.setSpan(StyleSpan(Typeface.BOLD), boldStart, description.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        description.append(" for ")
        description.append("${collectibleIds.size()} ${appConstants.collectibleNameForCount(collectibleIds.size()).lowercase()}.")
        textview.text = description

        return textview
    }

    abstract fun getSortOptionForSorting(): SortOption<*>

    /**
     * Called on each onCreateView; the returned view becomes the frame's only child.
     */
    abstract fun getViewHierarchyFor(context: Context): View

    abstract fun hasUnsavedChanges(): Boolean

    /**
     * Yes starts the save; No does nothing and leaves the form as it is.
     */
    private val saveListener: ThreeButtonDialogFragment.OnYesNoClickListener =
            object : ThreeButtonDialogFragment.OnYesNoClickListener() {
                override fun onYesClicked(fragment: ThreeButtonDialogFragment) {
                    saveChanges()
                }

                override fun onNoClicked(fragment: ThreeButtonDialogFragment) {
                }
            }


    /**
     * startSaveProcedure names the first entry in a snackbar, so the entries are field names shown
     * to the user.
     */
    abstract fun invalidFields(): List<String>

    abstract fun validateFields()

    /**
     * Called once per loaded collectible from the save loop on an IO dispatcher thread, not on the
     * main thread.
     */
    abstract fun saveToCollectible(collectible: T)


    /**
     * Builds one edit field for each UDF-backed option. The widget is chosen by control type and,
     * for numeric kinds, by storage type. Returns an empty list when the fragment has no context.
     * A missing control or storage type, or an unsupported combination, throws
     * IllegalStateException through error() and aborts the whole list.
     */
    fun getUdfFields(): List<EditFieldMarginCombo<T>> {
        val context = context ?: return listOf()

        val udfFields = mutableListOf<EditFieldMarginCombo<T>>()

        editOptions
                .filter { it.udfDefinition != null }
                .forEach {
                    // Cannot be null here because of the filter above.
                    val udfDefinition = it.udfDefinition!!

                    val controlType = udfDefinition.controlType
                    if (controlType == null) {
                        error("no control type")
                    }

                    val storageType = udfDefinition.storageType
                    if (storageType == null) {
                        error("no storage type")
                    }

                    when (controlType) {
                        UdfControlType.NUMBER -> {
                            udfFields.add(EditFieldMarginCombo(EditMultipleUdfNumberField(context, udfDefinition, it.title) as EditMultipleField<T>))
                        }
                        UdfControlType.DECIMAL -> {
                            udfFields.add(EditFieldMarginCombo(EditMultipleUdfDecimalField(context, udfDefinition, it.title) as EditMultipleField<T>))
                        }
                        UdfControlType.TEXT -> {
                            udfFields.add(EditFieldMarginCombo(TextUdfField(context, udfDefinition, it.title) as EditMultipleField<T>))
                        }
                        UdfControlType.TEXTAREA -> {
                            udfFields.add(EditFieldMarginCombo(EditMultipleUdfTextField(context, udfDefinition, it.title) as EditMultipleField<T>))
                        }
                        UdfControlType.PERCENTAGE -> {
                            // NUMBER storage picks the integer field and DECIMAL storage the
                            // decimal one; any other storage type throws.
                            if (storageType == UdfStorageType.NUMBER) {
                                udfFields.add(EditFieldMarginCombo(NumberPercentageUdfField(context, udfDefinition, it.title) as EditMultipleField<T>))
                            } else if (storageType == UdfStorageType.DECIMAL) {
                                udfFields.add(EditFieldMarginCombo(DecimalPercentageUdfField(context, udfDefinition, it.title) as EditMultipleField<T>))
                            } else {
                                error("invalid storage type")
                            }
                        }
                        UdfControlType.CURRENCY -> {
                            // For currency UDFs, displayType carries the currency code; only the
                            // resulting symbol reaches the field.
                            val currency = currencyManager.getCurrencyForCode(udfDefinition.displayType)
                            if (storageType == UdfStorageType.NUMBER) {
                                udfFields.add(EditFieldMarginCombo(NumberCurrencyUdfField(context, udfDefinition, it.title, currency.symbol) as EditMultipleField<T>))
                            } else if (storageType == UdfStorageType.DECIMAL) {
                                udfFields.add(EditFieldMarginCombo(DecimalCurrencyUdfField(context, udfDefinition, it.title, currency.symbol) as EditMultipleField<T>))
                            } else {
                                error("invalid storage type")
                            }
                        }

                        // All four list-style types share one multi-value field. It gets the
                        // singular and plural UDF names, the collectible count and the plural
                        // collectible noun, and its listener opens the multi picker for this
                        // definition.
                        UdfControlType.TAGLIST, UdfControlType.CHECKLIST, UdfControlType.NAMELIST, UdfControlType.PERSONLIST -> {
                             udfFields.add(EditFieldMarginCombo(MultipleLookUpUdfField(
                                context,
                                udfDefinition,
                                udfDefinition.name,
                                udfDefinition.namePlural ?: "",
                                collectibleIds.size(),
                                appConstants.collectibleNamePlural.lowercase(),
                                UdfMultipleLookUpItemFieldListener(udfDefinition)
                            ) as EditMultipleField<T>))
                        }

                        UdfControlType.SELECT -> {
                            val selectUdfField = SelectUdfField(context, udfDefinition, it.title)

                            // Options are loaded synchronously so the field is complete when returned
                            runBlocking {
                                val options = database.helper.udfGetLookupItems(udfDefinition)
                                // Lookup items without a display name become options with empty
                                // text but keep their raw sort name.
                                selectUdfField.setOptions(options.map { SimpleLookupItem(it.displayName ?: "", it.rawSortName) })
                            }

                            udfFields.add(EditFieldMarginCombo(selectUdfField as EditMultipleField<T>))
                        }

                        UdfControlType.BUTTONGROUP -> {
                            val buttonGroupUDFField = ButtonGroupUdfField(context, udfDefinition, it.title)

                            runBlocking {
                                val options = database.helper.udfGetLookupItems(udfDefinition)
                                buttonGroupUDFField.setOptions(options.map { SimpleLookupItem(it.displayName ?: "", it.rawSortName) })
                            }

                            // Button groups and switches get a fixed 54dp row with 4dp side
                            // margins and 2dp vertical margins; the other fields are wrapped
                            // without explicit layout params.
                            val linearLayoutMargins = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                CLZUtils.convertDpToPixel(54)
                            )
                            linearLayoutMargins.leftMargin = CLZUtils.convertDpToPixel(4)
                            linearLayoutMargins.rightMargin = CLZUtils.convertDpToPixel(4)
                            linearLayoutMargins.topMargin = CLZUtils.convertDpToPixel(2)
                            linearLayoutMargins.bottomMargin = CLZUtils.convertDpToPixel(2)

                            udfFields.add(EditFieldMarginCombo(buttonGroupUDFField as EditMultipleField<T>, linearLayoutMargins))
                        }

                        // Labelled with the UDF name rather than the option title, like the date
                        // field; a click opens the single picker for this definition.
                        UdfControlType.COMBOBOX-> {
                            udfFields.add(
                                EditFieldMarginCombo(
                                    EditMultipleUdfLookUpField(
                                        context,
                                        udfDefinition,
                                        udfDefinition.name,
                                        UdfLookUpItemFieldListener(udfDefinition)
                                    ) as EditMultipleField<T>
                                )
                            )
                        }

                        UdfControlType.DATE -> {
                            val dateUDFField = EditMultipleUdfDateView(context, udfDefinition, udfDefinition.name)
                            // The listener is attached after construction and holds both the field
                            // and this fragment.
                            dateUDFField.listener = EditMultipleUdfDateListener(dateUDFField, this)
                            udfFields.add(EditFieldMarginCombo(dateUDFField as EditMultipleField<T>))
                        }

                        UdfControlType.TIME -> {
                            udfFields.add(EditFieldMarginCombo(EditMultipleUdfDurationField(context, udfDefinition, it.title) as EditMultipleField<T>))
                        }

                        UdfControlType.WEIGHT_G, UdfControlType.WEIGHT_KG, UdfControlType.WEIGHT_OZ, UdfControlType.WEIGHT_LB -> {
                            // Maps the control type to the unit suffix passed to the field, e.g.
                            // WEIGHT_KG gives "kg"; the else branch cannot be reached from this
                            // case.
                            val unit =  when (controlType) {
                                UdfControlType.WEIGHT_G -> "g"
                                UdfControlType.WEIGHT_KG -> "kg"
                                UdfControlType.WEIGHT_OZ -> "oz"
                                UdfControlType.WEIGHT_LB -> "lb"
                                else -> error("invalid control type")
                            }

                            if (storageType == UdfStorageType.NUMBER) {
                                udfFields.add(EditFieldMarginCombo(NumberWeightField(context, unit, udfDefinition, it.title) as EditMultipleField<T>))
                            } else if (storageType == UdfStorageType.DECIMAL) {
                                udfFields.add(EditFieldMarginCombo(DecimalWeightField(context, unit, udfDefinition, it.title) as EditMultipleField<T>))
                            } else {
                                error("invalid storage type")
                            }
                        }

                        UdfControlType.SIZE_MM, UdfControlType.SIZE_CM, UdfControlType.SIZE_IN -> {
                            // Same scheme as the weights, e.g. SIZE_IN gives "in"; storage type
                            // again picks the integer or the decimal field.
                            val unit =  when (controlType) {
                                UdfControlType.SIZE_MM -> "mm"
                                UdfControlType.SIZE_CM -> "cm"
                                UdfControlType.SIZE_IN -> "in"
                                else -> error("invalid control type")
                            }

                            if (storageType == UdfStorageType.NUMBER) {
                                udfFields.add(EditFieldMarginCombo(NumberSizeField(context, unit, udfDefinition, it.title) as EditMultipleField<T>))
                            } else if (storageType == UdfStorageType.DECIMAL) {
                                udfFields.add(EditFieldMarginCombo(DecimalSizeField(context, unit, udfDefinition, it.title) as EditMultipleField<T>))
                            } else {
                                error("invalid storage type")
                            }
                        }


                        UdfControlType.BOOLEAN -> {
                            val booleanUdfField = EditMultipleUdfSwitchField(context, udfDefinition, it.title) as EditMultipleField<T>

                            val linearLayoutMargins = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                CLZUtils.convertDpToPixel(54)
                            )
                            linearLayoutMargins.leftMargin = CLZUtils.convertDpToPixel(4)
                            linearLayoutMargins.rightMargin = CLZUtils.convertDpToPixel(4)
                            linearLayoutMargins.topMargin = CLZUtils.convertDpToPixel(2)
                            linearLayoutMargins.bottomMargin = CLZUtils.convertDpToPixel(2)

                            udfFields.add(EditFieldMarginCombo(booleanUdfField, linearLayoutMargins))
                        }

                        else -> {
                            error("invalid control type")
                        }
                    }
                }
        return udfFields
    }


    

    private lateinit var singleLookUpItemPickerActivityResultLauncher: ActivityResultLauncher<SingleLookUpItemPickerActivityInput>
    private lateinit var multipleLookUpItemPickerActivityResultLauncher: ActivityResultLauncher<MultipleLookUpItemPickerActivityInput>

    
    /**
     * For fields backed by a pick list rather than a UDF. It records the clicked field so the
     * result callback knows which one to fill, then opens the single picker with the field's
     * current value preselected.
     */
    inner class LookUpItemFieldListener(val pickListInfo: ManagePickListInfo) : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(field: EditLookUpItem) {
            singleLookUpItemToPickFor = field
            singleLookUpItemPickerActivityResultLauncher.launch(SingleLookUpItemPickerActivityInput(pickListInfo = pickListInfo, udfDefinition = null, selectedValue = field.value))
        }
    }

    /**
     * Adding a chip records the field and opens the multi picker with its current values; row
     * clicks do nothing.
     */
    inner class MultipleLookUpItemFieldListener(val pickListInfo: ManagePickListInfo) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        override fun onAddChipClicked(field: EditMultipleLookUpItem) {
            multiLookUpItemToPickFor = field
            multipleLookUpItemPickerActivityResultLauncher.launch(MultipleLookUpItemPickerActivityInput(pickListInfo = pickListInfo, null, field.values))
        }
        override fun onEditRowClick(field: EditMultipleLookUpItem, row: Int) {
        }
    }

    /**
     * UDF counterpart of LookUpItemFieldListener: the picker gets the definition instead of a pick
     * list.
     */
    inner class UdfLookUpItemFieldListener(val udfDefinition: UdfDefinitionBase) : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(field: EditLookUpItem) {
            singleLookUpItemToPickFor = field
            singleLookUpItemPickerActivityResultLauncher.launch(SingleLookUpItemPickerActivityInput(pickListInfo = null, udfDefinition = udfDefinition, selectedValue = field.value))
        }
    }

    /**
     * UDF counterpart of MultipleLookUpItemFieldListener; row clicks likewise do nothing.
     */
    inner class UdfMultipleLookUpItemFieldListener(val udfDefinition: UdfDefinitionBase) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        override fun onAddChipClicked(field: EditMultipleLookUpItem) {
            multiLookUpItemToPickFor = field
            multipleLookUpItemPickerActivityResultLauncher.launch(MultipleLookUpItemPickerActivityInput(pickListInfo = null, udfDefinition, field.values))
        }
        override fun onEditRowClick(field: EditMultipleLookUpItem, row: Int) {
        }
    }

    /**
     * Skips showing when childFragmentManager reports saved state, since committing a dialog after
     * state is saved throws; otherwise shows it through parentFragmentManager.
     */
    fun showAsDialogOnLarge(
        dialog: RoboORMSherlockDialogFragment,
        tag: String?,
        containerId: Int
    ) {
        if (!childFragmentManager.isStateSaved) {
            dialog.show(parentFragmentManager, tag)
        }
    }

    /**
     * Dismisses the keyboard first so it does not stay over the popped-up dialog.
     */
    override fun popUpFragment(fragment: RoboORMSherlockDialogFragment, tag: String) {
        clearFocusAndDismissKeyboard()
        showAsDialogOnLarge(fragment, tag, R.id.fragment_root)
    }


    /**
     * If any field is invalid, shows a snackbar for the first one and saves nothing, e.g.
     * invalidFields() returning ["Price", "Year"] shows "Entered Price is invalid.". Otherwise it
     * asks for confirmation, and only Yes leads to saveChanges.
     */
    fun startSaveProcedure() {
        val invalidFields = invalidFields()
        if (!invalidFields.isEmpty()) {
            val fieldName = invalidFields.first()
            activity?.let { CLZSnackBar.showSnackBar(it, "Entered $fieldName is invalid.", 0) }
            return
        }

        val d3 = ThreeButtonDialogFragment.newInstance(
                "You are about to change data for ${collectibleIds.size()} ${appConstants.collectibleNamePlural.lowercase()}.",
                "This action cannot be undone.\nWould you like to continue?",
                "Yes",
                null,
                "No",
                saveListener)
        d3.show(childFragmentManager)
    }
}

/**
 * The save loop: writes the edited fields into each collectible in turn and stores it, shows the
 * progress on the UI thread, and stops early once the progress dialog is cancelled.
 */
suspend fun <T : Collectible> saveChangesProgress(fragment: EditMultipleFragment<T>, runOnUiThreadHandler: Handler, dpFragment: DeterminateProgressDialogFragment) {
    // Reads the ids and total once before switching threads; total is also the denominator in the
    // sub-message.
    val ids = fragment.collectibleIds
    val total = ids.size()
    withContext(Dispatchers.IO) {
        for (i in 0 until total) {
            if (fragment.isSaveCanceled) break
            @Suppress("UNCHECKED_CAST")
            val collectible = fragment.database.helper.getCollectible(ids[i]) as T? ?: continue
            // The form is written into the object first and then persisted; each collectible is
            // stored on its own, so after a cancel the earlier ones stay saved.
            fragment.saveToCollectible(collectible)
            fragment.database.helper.saveCollectibleChanges(collectible)
            // Posted to the main thread, e.g. the third of 10 collectibles sets progress 3 and the
            // sub-message "3 / 10".
            runOnUiThreadHandler.post {
                dpFragment.setProgress(i + 1)
                dpFragment.setSubMessage("${i + 1} / $total")
            }
        }
    }
    // Runs after the loop, whether it ran to the end or was cancelled. Dismissing with state loss
    // allowed avoids throwing if state is already saved. didSave is called only when the host
    // activity is an EditMultipleActivity.
    dpFragment.dismissAllowingStateLoss()
    (fragment.activity as? EditMultipleActivity)?.didSave()
}
