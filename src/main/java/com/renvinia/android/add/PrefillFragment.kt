/*
 * Builds a screen where the user sets default values for user-defined fields, stores them in
 * Prefs, and hands data back to the calling activity. onViewCreated reads each UDF definition from
 * the database, builds one edit widget per definition, wraps it in a PrefillField and keys it by
 * identifier in udfViewMap. It then lays out only the chosen options in rows of up to two fields
 * and applies the saved values. The lookup listeners record which widget opened a picker, so the
 * result callbacks registered in onCreate can write the pick back to that widget. Pressing the add
 * button saves the values and finishes the activity with a result intent, while subclasses supply
 * the data, the field picker, clearing and default copying.
 */
package com.renvinia.android.add

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.edit.EditBigDecimalField
import com.renvinia.android.edit.EditButtonGroupField
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.EditDurationField
import com.renvinia.android.edit.EditFixedListField
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditMultipleLineTextField
import com.renvinia.android.edit.EditMultipleLookUpItem
import com.renvinia.android.edit.EditNumberField
import com.renvinia.android.edit.EditSwitchView
import com.renvinia.android.edit.EditTextField
import com.renvinia.android.edit.EditUdfDecimalWithPrefixField
import com.renvinia.android.edit.EditUdfDecimalWithSuffixField
import com.renvinia.android.edit.EditUdfNumericalWithPrefixField
import com.renvinia.android.edit.EditUdfNumericalWithSuffixField
import com.renvinia.android.edit.LookUpItemPickerListener
import com.renvinia.android.edit.removeFromParent
import com.renvinia.android.edit.setMarginsDp
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.renvinia.android.lookupitempicker.ILookupItem
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.MultipleLookUpItemPickerActivityInput
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.UdfPrefillValue
import com.renvinia.android.util.collectWithLifecycle
import com.renvinia.android.util.getChosenPrefillOptions
import com.renvinia.android.util.getUdfPrefillValues
import com.renvinia.android.util.setUdfPrefillValues
import kotlinx.coroutines.runBlocking

/**
 * Subclasses provide the field picker dialog, the result data and clearing. They can also add
 * widgets for options without a UDF definition by overriding getEditViewForOption and
 * removeCustomFieldsFromParent. initializeViewsWith runs before any UDF widget is built.
 */
abstract class PrefillFragment : RoboORMSherlockFragment(), LookUpItemPickerListener {

    /**
     * These are read from the application instance once, when the fragment object is constructed,
     * so the application must already be set up by then.
     */
    private val prefillOptionProvider = CLZApplication.instance.prefillOptionProvider
    internal val database = CLZApplication.instance.database
    private val currencyManager = CLZApplication.instance.currencyManager
    private val prefs: Prefs = CLZApplication.instance.prefs
    private val addSettingsRepository = CLZApplication.instance.addSettingsRepository

    /**
     * Holds the widget that launched the single picker from launch until its result arrives. The
     * callback clears it whether or not an item was picked, so a later result cannot land in a
     * stale widget.
     */
    private var singleLookUpItemToPickFor: EditLookUpItem? = null
    /**
     * Same role for the multiple picker. The callback ignores the result when this is null.
     */
    private var multiLookUpItemToPickFor: EditMultipleLookUpItem? = null

    /**
     * This and the following lateinit views are assigned in onViewCreated. Touching them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var settingsBar: ViewGroup
    private lateinit var bottomToolbar: Toolbar
    lateinit var customFieldsLinearLayout: LinearLayout

    var prefillOptions: PrefillActivityOptions? = null

    /**
     * Read only in onViewCreated to hide the bottom toolbar, so it must be set before the view is
     * created.
     */
    var inSettingsMode: Boolean = false
    var isAddingAsMultiDisc: Boolean = false

    /**
     * Row layouts and spacer views created by addCustomFieldsToLinearLayout. They are kept so the
     * rebuild after the field picker closes can remove them before laying out again.
     */
    private val additionalLayouts = mutableListOf<View>()
    /**
     * -1 means no count. Otherwise updateAddButtonText uses this number for the button text.
     */
    var numAddingAsMultiDisc: Int = -1

    private lateinit var addRemoveFieldsButton: ImageButton
    private lateinit var alwaysShowSwitch: SwitchCompat
    private lateinit var clearAllButton: Button
    private lateinit var addButton: AddAutoAddButton

    /**
     * Keyed by udfDefinition.identifier and rebuilt on each onViewCreated. It holds a widget for
     * every definition, including ones not currently shown.
     */
    private val udfViewMap = mutableMapOf<String, PrefillField>()

    /**
     * Both launchers are registered in onCreate because registerForActivityResult has to be called
     * before the fragment reaches STARTED.
     */
    private lateinit var singleLookUpItemPickerActivityResultLauncher: ActivityResultLauncher<SingleLookUpItemPickerActivityInput>
    private lateinit var multipleLookUpItemPickerActivityResultLauncher: ActivityResultLauncher<MultipleLookUpItemPickerActivityInput>

    /**
     * Dialogs go to the child fragment manager, so they are tied to this fragment's lifecycle.
     */
    override fun popUpFragment(fragment: RoboORMSherlockDialogFragment, tag: String) {
        fragment.show(childFragmentManager, tag)
    }

    /**
     * Read once per showFieldPicker call. A dismiss listener is attached to whatever instance this
     * returns.
     */
    abstract val newQuickFillFieldPickerDialogFragment: PreFillFieldPickerDialogFragment

    /**
     * Stores the chosen status in the repository, closes the dialog and refreshes the button text.
     * The repository flow collected in onViewCreated also updates the button's status.
     */
    var mAddMenuDialogFragmentListener: AddMenuDialogFragment.Listener = object : AddMenuDialogFragment.Listener {
        override fun addMenuDialogFragmentDidPickCollectionStatus(dialogFragment: AddMenuDialogFragment, status: CollectionStatus) {
            addSettingsRepository.setCollectionStatus(status)
            dialogFragment.dismiss()
            updateAddButtonText()
        }
    }

    /**
     * Put into the result intent under RESULT_EXTRA_QUICKFILLDATA when the add button is pressed,
     * after the values have been saved.
     */
    abstract val quickFillData: PrefillData
    abstract val alwaysShowText: String

    /**
     * Registers the picker result callbacks and runs the one-time copy of field defaults into
     * prefill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null result means nothing was picked, and the widget keeps its value. Otherwise the
        // widget's value becomes the picked item's display name.
        singleLookUpItemPickerActivityResultLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { lookUpItem: ILookupItem? ->
            if (lookUpItem != null) {
                singleLookUpItemToPickFor?.value = lookUpItem.displayName
            }
            singleLookUpItemToPickFor = null
        }

        // Null and empty display names are dropped. For example, picks named "A", "" and "B" give
        // the widget ["A", "B"].
        multipleLookUpItemPickerActivityResultLauncher = registerForActivityResult(MultipleLookUpItemPickerActivity.Contract()) { values: List<ILookupItem>? ->
            if (values != null && multiLookUpItemToPickFor != null) {
                val stringValues = mutableListOf<String>()
                for (lookUpItem in values) {
                    var str: String? = lookUpItem.displayName
                    if (str != null && str.isEmpty()) {
                        str = null
                    }
                    if (str != null) {
                        stringValues.add(str)
                    }
                }
                multiLookUpItemToPickFor!!.setValues(stringValues)
            }
            multiLookUpItemToPickFor = null
        }

        // The flag is set before the copy runs, so the copy is attempted at most once even if
        // copyFieldDefaultsToPrefill throws.
        if (!prefs.didCopyFieldDefaultsToPrefill) {
            prefs.didCopyFieldDefaultsToPrefill = true
            copyFieldDefaultsToPrefill()
        }
    }

    abstract fun copyFieldDefaultsToPrefill()

    abstract fun initializeViewsWith(context: Context)

    /**
     * The inflated layout must contain every id that onViewCreated looks up with findViewById and
     * !!. A missing id throws NullPointerException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quickfill, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * addButton is assigned in onViewCreated, which runs before onResume, so it is initialized
     * here.
     */
    override fun onResume() {
        super.onResume()
        addButton.pulse()
    }

    /**
     * The order matters here. Views are found first, then the subclass initializes its widgets,
     * then the UDF widgets are built. Only after that are they laid out and filled from Prefs, and
     * the listeners are attached last. setInitialValues needs udfViewMap filled, and the switch
     * listener must exist before isChecked is assigned.
     */
    @SuppressLint("MissingInflatedId")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context

        settingsBar = view.findViewById(R.id.settingsBar)!!
        bottomToolbar = view.findViewById(R.id.bottomToolbar)!!
        customFieldsLinearLayout = view.findViewById(R.id.customFieldsLinearLayout)!!
        clearAllButton = view.findViewById(R.id.clearAllButton)!!
        alwaysShowSwitch = view.findViewById(R.id.alwaysShowSwitch)!!
        addButton = view.findViewById(R.id.addAutoAddButton)!!

        initializeViewsWith(context)

        // runBlocking holds the main thread until the definition query and the nested lookup
        // queries finish. Any unsupported control or storage type throws IllegalStateException
        // through error(), and the view is not created.
        runBlocking {
            val definitions = database.helper.getUdfDefinitions()
            for (udfDefinition in definitions) {
                val udfId = udfDefinition.identifier
                when (udfDefinition.controlType) {
                    // The control type picks the unit suffix and the storage type picks the
                    // widget. DECIMAL gets a decimal widget, NUMBER gets a whole-number widget,
                    // and any other storage type throws. For example, WEIGHT_KG with DECIMAL gives
                    // a decimal field suffixed "kg".
                    UdfControlType.WEIGHT_G, UdfControlType.WEIGHT_KG, UdfControlType.WEIGHT_OZ, UdfControlType.WEIGHT_LB -> {
                        val suffixString: String = when (udfDefinition.controlType) {
                            UdfControlType.WEIGHT_G -> "g"
                            UdfControlType.WEIGHT_KG -> "kg"
                            UdfControlType.WEIGHT_OZ -> "oz"
                            UdfControlType.WEIGHT_LB -> "lb"
                            else -> error("invalid control type")
                        }
                        when (udfDefinition.storageType) {
                            UdfStorageType.DECIMAL -> {
                                val udfField = EditUdfDecimalWithSuffixField(context)
                                udfField.title = udfDefinition.name
                                udfField.suffixString = suffixString
                                val prefillField = PrefillDecimalWithSuffixField(udfField)
                                udfViewMap[udfId] = prefillField
                            }
                            UdfStorageType.NUMBER -> {
                                val udfField = EditUdfNumericalWithSuffixField(context)
                                udfField.title = udfDefinition.name
                                udfField.suffixString = suffixString
                                val prefillField = PrefillNumberWithSuffixField(udfField)
                                udfViewMap[udfId] = prefillField
                            }
                            else -> error("invalid storage type")
                        }
                    }
                    // Same scheme as the weights, with length suffixes.
                    UdfControlType.SIZE_MM, UdfControlType.SIZE_CM, UdfControlType.SIZE_IN -> {
                        val suffixString: String = when (udfDefinition.controlType) {
                            UdfControlType.SIZE_MM -> "mm"
                            UdfControlType.SIZE_CM -> "cm"
                            UdfControlType.SIZE_IN -> "in"
                            else -> error("invalid control type")
                        }
                        when (udfDefinition.storageType) {
                            UdfStorageType.DECIMAL -> {
                                val udfField = EditUdfDecimalWithSuffixField(context)
                                udfField.title = udfDefinition.name
                                udfField.suffixString = suffixString
                                val prefillField = PrefillDecimalWithSuffixField(udfField)
                                udfViewMap[udfId] = prefillField
                            }
                            UdfStorageType.NUMBER -> {
                                val udfField = EditUdfNumericalWithSuffixField(context)
                                udfField.title = udfDefinition.name
                                udfField.suffixString = suffixString
                                val prefillField = PrefillNumberWithSuffixField(udfField)
                                udfViewMap[udfId] = prefillField
                            }
                            else -> error("invalid storage type")
                        }
                    }
                    // Text, textarea, boolean, number and decimal map directly to one edit widget
                    // each, titled with the definition name.
                    UdfControlType.TEXT -> {
                        val udfField = EditTextField(context, udfDefinition.name)
                        val prefillField = PrefillFieldTextField(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    UdfControlType.TEXTAREA -> {
                        val udfField = EditMultipleLineTextField(context, udfDefinition.name)
                        val prefillField = PrefillFieldMultipleLines(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    UdfControlType.BOOLEAN -> {
                        val udfField = EditSwitchView(context, udfDefinition.name)
                        val prefillField = PrefillFieldSwitch(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    UdfControlType.NUMBER -> {
                        val udfField = EditNumberField(context, udfDefinition.name)
                        val prefillField = PrefillFieldNumberField(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    UdfControlType.DECIMAL -> {
                        val udfField = EditBigDecimalField(context, udfDefinition.name)
                        val prefillField = PrefillDecimalField(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    // The prefix symbol comes from the currency whose code is stored in
                    // displayType. The storage type again chooses a decimal or whole-number
                    // widget.
                    UdfControlType.CURRENCY -> {
                        val currency = currencyManager.getCurrencyForCode(udfDefinition.displayType)
                        if (udfDefinition.storageType == UdfStorageType.DECIMAL) {
                            val udfField = EditUdfDecimalWithPrefixField(context)
                            udfField.title = udfDefinition.name
                            udfField.prefixString = currency.symbol
                            val prefillField = PrefillDecimalWithPrefixField(udfField)
                            udfViewMap[udfId] = prefillField
                        } else if (udfDefinition.storageType == UdfStorageType.NUMBER) {
                            val udfField = EditUdfNumericalWithPrefixField(context)
                            udfField.title = udfDefinition.name
                            udfField.prefixString = currency.symbol
                            val prefillField = PrefillNumberWithPrefixField(udfField)
                            udfViewMap[udfId] = prefillField
                        } else {
                            error("invalid storage type")
                        }
                    }
                    // Percentages use a "%" suffix with the same decimal or number split.
                    UdfControlType.PERCENTAGE -> if (udfDefinition.storageType == UdfStorageType.DECIMAL) {
                        val udfField = EditUdfDecimalWithSuffixField(context)
                        udfField.title = udfDefinition.name
                        udfField.suffixString = "%"
                        val prefillField = PrefillDecimalWithSuffixField(udfField)
                        udfViewMap[udfId] = prefillField
                    } else if (udfDefinition.storageType == UdfStorageType.NUMBER) {
                        val udfField = EditUdfNumericalWithSuffixField(context)
                        udfField.title = udfDefinition.name
                        udfField.suffixString = "%"
                        val prefillField = PrefillNumberWithSuffixField(udfField)
                        udfViewMap[udfId] = prefillField
                    } else {
                        error("invalid storage type")
                    }
                    // The options are loaded synchronously from the definition's lookup items. A
                    // null display name becomes an empty option label, and rawSortName is carried
                    // along.
                    UdfControlType.SELECT -> {
                        val udfField = EditFixedListField(context)
                        udfField.title = udfDefinition.name
                        runBlocking {
                            val lookupItems = database.helper.udfGetLookupItems(udfDefinition)
                            val fixedListItems = mutableListOf<SimpleLookupItem>()
                            for (item in lookupItems) {
                                val fixedListItem = SimpleLookupItem(item.displayName ?: "", item.rawSortName)
                                fixedListItems.add(fixedListItem)
                            }
                            udfField.setOptions(fixedListItems)
                        }
                        val prefillField = PrefillFixedListField(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    // All four list types share the multiple-lookup widget, titled with
                    // udfDefinition.title rather than name. Its listener launches the multiple
                    // picker with this definition.
                    UdfControlType.TAGLIST, UdfControlType.CHECKLIST, UdfControlType.NAMELIST, UdfControlType.PERSONLIST -> {
                        val udfField = EditMultipleLookUpItem(context, udfDefinition.title,false, PrefillUdfMultipleLookUpItemFieldListener(udfDefinition))
                        val prefillField = PrefillFieldMultipleLookup(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    // Button groups load their options the same way as SELECT.
                    UdfControlType.BUTTONGROUP -> {
                        val editField = EditButtonGroupField(context)
                        editField.title = udfDefinition.name
                        runBlocking {
                            val lookupItems = database.helper.udfGetLookupItems(udfDefinition)
                            val fixedListItems = mutableListOf<SimpleLookupItem>()
                            for (item in lookupItems) {
                                val fixedListItem = SimpleLookupItem(item.displayName ?: "", item.rawSortName)
                                fixedListItems.add(fixedListItem)
                            }
                            editField.setOptions(fixedListItems)
                        }
                        val field = PrefillFieldButtonGroup(editField)
                        udfViewMap[udfId] = field
                    }
                    // The combobox widget opens the single picker for this definition through
                    // PrefillUdfLookUpItemFieldListener.
                    UdfControlType.COMBOBOX -> {
                        val udfField = EditLookUpItem(context, udfDefinition.title, PrefillUdfLookUpItemFieldListener(udfDefinition))
                        val prefillField = PrefillFieldLookUpItem(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    // The picker opens on the widget's current year, month and day. It writes the
                    // picked values back exactly as the picker callback delivers them.
                    UdfControlType.DATE -> {
                        val udfField = EditDateView(context, udfDefinition.name)
                        udfField.editDateViewListener = object : EditDateView.EditDateViewListener {
                            override fun pickDateButtonPushed() {
                                val year = udfField.dateYear
                                val month = udfField.dateMonth
                                val day = udfField.dateDay
                                DatePickerFragment.newInstance(year, month, day) { _, pickedYear, monthOfYear, dayOfMonth ->
                                    udfField.dateYear = pickedYear
                                    udfField.dateMonth = monthOfYear
                                    udfField.dateDay = dayOfMonth
                                }.show(childFragmentManager, "fragment_tag_edit_date")
                            }
                        }
                        udfField.title = udfDefinition.name
                        val prefillField = PrefillDateView(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    // TIME definitions are edited as a duration.
                    UdfControlType.TIME -> {
                        val udfField = EditDurationField(context)
                        udfField.title = udfDefinition.name
                        val prefillField = PrefillDurationField(udfField)
                        udfViewMap[udfId] = prefillField
                    }
                    else -> error("invalid control type")
                }
            }
        }

        // Only the chosen options are added to the layout. Widgets for the other definitions stay
        // in udfViewMap without a parent.
        addCustomFieldsToLinearLayout(customFieldsLinearLayout)

        // This runs after the widgets exist, because setInitialValues looks each saved value up in
        // udfViewMap.
        setInitialValues()

        addButton.addButtonListener = object : AddAutoAddButton.AddAutoAddButtonInterface {
            override fun addButtonOptionButtonPushed() {
                val dialogFragment = AddMenuDialogFragment()
                dialogFragment.setSource(addButton)
                dialogFragment.setListener(mAddMenuDialogFragmentListener)
                dialogFragment.setCurrentCollectionStatus(prefs.addAutoCollectionStatus)
                dialogFragment.show(childFragmentManager, "FRAGMENT_TAG_ADDMENU_DIALOGFRAGMENT")
            }

            // The values are saved to Prefs before the activity finishes, so the next screen sees
            // them. The activity returns result code 1 with quickFillData attached.
            override fun addButtonPushed(button: AddAutoAddButton) {
                saveQuickFillValues()

                val result = Intent()
                result.putExtra("RESULT_EXTRA_QUICKFILLDATA", quickFillData)

                activity?.setResult(1, result)
                activity?.finish()
            }
        }
        // The button starts from the status stored in Prefs. After that it follows the repository
        // flow for as long as the view lifecycle lasts.
        val collectionStatus = prefs.addAutoCollectionStatus
        addButton.collectionStatus = collectionStatus

        updateAddButtonText()

        addSettingsRepository.addAutoCollectionStatus.collectWithLifecycle(viewLifecycleOwner) { status ->
            addButton.collectionStatus = status
            updateAddButtonText()
        }

        addRemoveFieldsButton = view.findViewById(R.id.addRemoveFieldsButton)!!
        addRemoveFieldsButton.setOnClickListener { showFieldPicker() }

        // The bottom toolbar is only shown outside settings mode.
        if (inSettingsMode) {
            bottomToolbar.visibility = View.GONE
        } else {
            bottomToolbar.visibility = View.VISIBLE
        }

        // Turning the switch off stores false, clears the values and re-applies whatever Prefs
        // still hold. Turning it on changes nothing until the values are saved.
        alwaysShowSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                prefs.alwaysShowPreFill = false
                clearQuickFillValues()
                setInitialValues()
            }
        }
        // setInitialValues re-applies whatever Prefs hold after clearQuickFillValues has run.
        clearAllButton.setOnClickListener {
            clearQuickFillValues()
            setInitialValues()
        }

        // The listener is attached above, so this assignment fires it when the value changes. A
        // stored false on a checked switch therefore clears and reloads the values.
        alwaysShowSwitch.isChecked = prefs.alwaysShowPreFill
    }

    /**
     * When the picker closes, the rows, spacers and field views are detached and the layout is
     * rebuilt from the new choice. The fields must be detached first, because addView throws
     * IllegalStateException for a view that already has a parent.
     */
    private fun showFieldPicker() {
        val fragment = newQuickFillFieldPickerDialogFragment
        fragment.setOnDismissListener { pickerDialogFragment ->
            for (layout in additionalLayouts) {
                layout.removeFromParent()
            }
            additionalLayouts.clear()
            removeCustomFieldsFromParent()
            addCustomFieldsToLinearLayout(customFieldsLinearLayout)
        }
        fragment.show(childFragmentManager, FRAGMENT_TAG_FIELD_PICKER)
    }

    /**
     * Detaches every UDF widget, shown or not, so the next layout pass can add any of them.
     */
    open fun removeCustomFieldsFromParent() {
        for (fields in udfViewMap.values) {
            val view = fields.view
            view.removeFromParent()
        }
    }

    /**
     * Full-width options get their own vertical slot. Other options are paired into horizontal
     * rows of at most two, and a lone field in a row is padded with a weight-1 spacer. For
     * example, half A, half B, half C, full D gives a row [A, B], then a row [C, spacer], then D
     * at full width.
     */
    private fun addCustomFieldsToLinearLayout(linearLayout: LinearLayout) {
        val context = linearLayout.context

        val options = favoriteEditFieldsFromPrefs
        var currentHorizontalLayout: LinearLayout? = null

        for (option in options) {
            Log.d("Log", "option:" + option.title)
            if (currentHorizontalLayout == null) {
                if (option.needsFullWidth) {
                    val fieldView = getEditViewForOption(option)
                    // A positive dp height is converted to pixels. Zero or negative values pass
                    // through unchanged, so LayoutParams constants such as WRAP_CONTENT (-2) keep
                    // working.
                    val height = if (option.heightDp > 0) CLZUtils.convertDpToPixel(option.heightDp) else option.heightDp
                    // MATCH_PARENT width with weight 0 makes the field span the whole vertical
                    // layout.
                    val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0.0f)
                    setMarginsDp(layoutParams, option.marginsDp)
                    fieldView.layoutParams = layoutParams
                    linearLayout.addView(fieldView)
                } else {
                    currentHorizontalLayout = getNewHorizontalLinearLayout(context)
                    linearLayout.addView(currentHorizontalLayout)
                    additionalLayouts.add(currentHorizontalLayout)

                    val fieldView = getEditViewForOption(option)
                    val height = if (option.heightDp > 0) CLZUtils.convertDpToPixel(option.heightDp) else option.heightDp
                    // Width 0 with weight 1 makes the two fields in a row split its width evenly.
                    val layoutParams = LinearLayout.LayoutParams(0, height, 1.0f)
                    setMarginsDp(layoutParams, option.marginsDp)
                    fieldView.layoutParams = layoutParams
                    currentHorizontalLayout.addView(fieldView)
                }
            } else {
                if (option.needsFullWidth) {
                    // fill the rest of the horizontal row with an empty view of weight 1
                    val spaceView = View(context)
                    // The spacer is recorded so the next rebuild removes it along with the rows.
                    additionalLayouts.add(spaceView)
                    val spaceLayoutParams = LinearLayout.LayoutParams(0, 0, 1.0f)
                    setMarginsDp(spaceLayoutParams, customViewMargins)
                    spaceView.layoutParams = spaceLayoutParams
                    currentHorizontalLayout.addView(spaceView)

                    // The full-width field goes below the padded row in the outer layout, not
                    // inside the row.
                    val fullWidthFieldView = getEditViewForOption(option)
                    val height = if (option.heightDp > 0) CLZUtils.convertDpToPixel(option.heightDp) else option.heightDp
                    val fullWidthLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height, 0.0f)
                    setMarginsDp(fullWidthLayoutParams, option.marginsDp)
                    fullWidthFieldView.layoutParams = fullWidthLayoutParams
                    linearLayout.addView(fullWidthFieldView)

                    currentHorizontalLayout = null
                } else {
                    val fieldView = getEditViewForOption(option)
                    val height = if (option.heightDp > 0) CLZUtils.convertDpToPixel(option.heightDp) else option.heightDp
                    val layoutParams = LinearLayout.LayoutParams(0, height, 1.0f)
                    setMarginsDp(layoutParams, option.marginsDp)
                    fieldView.layoutParams = layoutParams
                    currentHorizontalLayout.addView(fieldView)

                    // a horizontal row holds at most two fields
                    currentHorizontalLayout = null
                }
            }
        }

        // A row left with one field at the end is padded the same way, so the field keeps half
        // width.
        if (currentHorizontalLayout != null) {
            // fill the rest of the horizontal row with an empty view of weight 1
            val spaceView = View(context)
            additionalLayouts.add(spaceView)
            val spaceLayoutParams = LinearLayout.LayoutParams(0, 0, 1.0f)
            setMarginsDp(spaceLayoutParams, customViewMargins)
            spaceView.layoutParams = spaceLayoutParams
            currentHorizontalLayout.addView(spaceView)
        }
    }

    /**
     * A full-width row that wraps its content height, added to the vertical layout.
     */
    private fun getNewHorizontalLinearLayout(context: Context): LinearLayout {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.HORIZONTAL

        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f)
        linearLayout.layoutParams = layoutParams

        return linearLayout
    }

    /**
     * The base class only serves options with a UDF definition and throws IllegalStateException
     * for any other option. A chosen definition with no widget in udfViewMap throws
     * NullPointerException through the !! below.
     */
    open fun getEditViewForOption(option: PrefillOption): View {
        val udfDefinition = option.udfDefinition
        if (udfDefinition != null) {
            val fields = udfViewMap[udfDefinition.identifier]
            return fields!!.view
        }

        error("invalid udf definition")
    }

    abstract fun clearQuickFillValues()

    /**
     * Stores the switch state, then saves a value only for widgets whose key appears among the
     * uuids of the chosen options' UDF definitions. Widgets that are not chosen are left out of
     * the stored list.
     */
    open fun saveQuickFillValues() {
        prefs.alwaysShowPreFill = alwaysShowSwitch.isChecked

        val options = prefs.getChosenPrefillOptions(prefillOptionProvider)
        val udfDefinitions = options.mapNotNull { it.udfDefinition }
        val enabledUdfIds = udfDefinitions.map { it.uuid }.toSet()
        val values = mutableListOf<UdfPrefillValue>()
        udfViewMap.forEach { (udfId, editField) ->
            if (enabledUdfIds.contains(udfId))
                values.add(UdfPrefillValue(udfId = udfId, udfValue = editField.udfEditField.udfValue))
        }
        prefs.setUdfPrefillValues(values)
    }

    /**
     * Saved values whose udfId has no widget in udfViewMap are skipped.
     */
    open fun setInitialValues() {
        val values = prefs.getUdfPrefillValues()
        values.forEach {
            udfViewMap[it.udfId]?.udfEditField?.setUdfValue(it.udfValue)
        }
    }

    abstract val toolBarTitle: String

    @SuppressLint("SetTextI18n")
    open fun updateAddButtonText() {
        val collectionStatus = addButton.collectionStatus

        addButton.setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(1, collectionStatus))
        addButton.setEnabled(true)

        if (numAddingAsMultiDisc != -1) {
            addButton.setButtonText(AddAutoAddButton.getDefaultAddAutoButtonStringFor(numAddingAsMultiDisc, collectionStatus))
        }

        if (isAddingAsMultiDisc) {
            addButton.setButtonText("Add $numAddingAsMultiDisc as Multi-Disc Album")
        }
    }

    /**
     * Read again from Prefs on each access, so each layout pass uses the current choice.
     */
    val favoriteEditFieldsFromPrefs: List<PrefillOption>
        get() = prefs.getChosenPrefillOptions(prefillOptionProvider)

    /**
     * Opens the single picker for a pick list and remembers the widget, so the result callback in
     * onCreate can write the pick back to it.
     */
    inner class PrefillLookUpItemFieldListener(val pickListInfo: ManagePickListInfo) : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(lookUpItem: EditLookUpItem) {
            singleLookUpItemToPickFor = lookUpItem
            singleLookUpItemPickerActivityResultLauncher.launch(SingleLookUpItemPickerActivityInput(pickListInfo, null, lookUpItem.value))
        }
    }

    /**
     * Opens the multiple picker for a pick list, passing the widget's current values as the
     * starting selection.
     */
    inner class PrefillMultipleLookUpItemFieldListener(val pickListInfo: ManagePickListInfo) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        override fun onAddChipClicked(lookUpItem: EditMultipleLookUpItem) {
            multiLookUpItemToPickFor = lookUpItem
            multipleLookUpItemPickerActivityResultLauncher.launch(MultipleLookUpItemPickerActivityInput(pickListInfo, null, lookUpItem.values))
        }

        override fun onEditRowClick(lookUpItem: EditMultipleLookUpItem, rowIndex: Int) {
        }
    }

    /**
     * Opens the single picker for a UDF definition instead of a pick list, starting from the
     * widget's current value.
     */
    inner class PrefillUdfLookUpItemFieldListener(val udfDefinition: UdfDefinitionBase) : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(lookUpItem: EditLookUpItem) {
            singleLookUpItemToPickFor = lookUpItem
            singleLookUpItemPickerActivityResultLauncher.launch(SingleLookUpItemPickerActivityInput(null, udfDefinition, lookUpItem.value))
        }
    }

    /**
     * Opens the multiple picker for a UDF definition, starting from the widget's current values.
     */
    inner class PrefillUdfMultipleLookUpItemFieldListener(val udfDefinition: UdfDefinitionBase) : EditMultipleLookUpItem.MultipleLookUpItemFieldListener {
        override fun onAddChipClicked(lookUpItem: EditMultipleLookUpItem) {
            multiLookUpItemToPickFor = lookUpItem
            multipleLookUpItemPickerActivityResultLauncher.launch(MultipleLookUpItemPickerActivityInput(null, udfDefinition, lookUpItem.values))
        }

        override fun onEditRowClick(lookUpItem: EditMultipleLookUpItem, rowIndex: Int) {
        }
    }

    companion object {
        /**
         * The tag under which showFieldPicker shows the field picker dialog.
         */
        const val FRAGMENT_TAG_FIELD_PICKER = "FRAGMENT_TAG_FIELD_PICKER"
    }
}

/** Margins in dp (left, top, right, bottom) of plain fields; custom views get a larger top margin. */
val standardViewMargins = android.graphics.Rect(4, 2, 4, 2)
/**
 * addCustomFieldsToLinearLayout gives the row spacer views these margins.
 */
val customViewMargins = android.graphics.Rect(4, 7, 4, 2)
