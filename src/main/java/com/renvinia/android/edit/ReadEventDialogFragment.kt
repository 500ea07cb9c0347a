/*
 * Lets the user edit one reading event: reading status, start and end dates, reader and pages
 * read. onCreateView builds the field views in code and adds them to binding.fieldContainer.
 * MyViewModel keeps two sets of values in a SavedStateHandle. The current values are copied there
 * in onSaveInstanceState and pushed back with loadValuesFromViewModel. A snapshot taken with
 * saveInitialValues lets changes() detect unsaved edits when Cancel is pressed. Save validates the
 * dates, calls the subclass hook saveButtonPushed, then dismisses. setArguments must run before
 * the fragment is created, because onCreate requires the total-pages argument.
 */
package com.renvinia.android.edit

import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import com.renvinia.CLZUtils
import com.renvinia.android.BookPrefs
import com.renvinia.android.CLZApplicationBooks
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.android.fragment.AlertDialogFragment
import com.renvinia.android.fragment.DatePickerFragment
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivity
import com.renvinia.android.lookupitempicker.SingleLookUpItemPickerActivityInput
import com.renvinia.android.picklists.PickListInfoProviderBooks
import com.renvinia.android.showSafely
import com.renvinia.databinding.EditTextSpinnerBinding
import com.renvinia.javamobile.android.books.databinding.ReadEventDialogFragmentBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Subclasses only have to supply saveButtonPushed. Field values are read and written through the
 * lateinit views and myViewModel.
 */
abstract class ReadEventDialogFragment : DialogFragment() {

    /**
     * Each property is stored in the SavedStateHandle under its own property name, so the initial*
     * keys and the current-value keys never collide. When no key is stored, a getter returns its
     * default: NO_STATUS, 0, or null for the reader.
     */
    class MyViewModel(handle: SavedStateHandle) : ViewModel() {
        var initialReadingStatus by handle.delegate(ReadingStatus.NO_STATUS)
        var initialStartDateYear by handle.delegate(0)
        var initialStartDateMonth by handle.delegate(0)
        var initialStartDateDay by handle.delegate(0)
        var initialEndDateYear by handle.delegate(0)
        var initialEndDateMonth by handle.delegate(0)
        var initialEndDateDay by handle.delegate(0)
        /**
         * The reader values have no default, so they read as null until something assigns them.
         */
        var initialReadBy by handle.delegate<String>()
        var initialPagesRead by handle.delegate(0)

        var readingStatus by handle.delegate(ReadingStatus.NO_STATUS)
        var startDateYear by handle.delegate(0)
        var startDateMonth by handle.delegate(0)
        var startDateDay by handle.delegate(0)
        var endDateYear by handle.delegate(0)
        var endDateMonth by handle.delegate(0)
        var endDateDay by handle.delegate(0)
        var readBy by handle.delegate<String>()
        var pagesRead by handle.delegate(0)

        /**
         * Rewritten from the arguments on every onCreate. Used as the cap for pages read and as
         * the value filled in when the status becomes FINISHED.
         */
        var totalPages by handle.delegate(0)
    }

    val myViewModel by viewModels<MyViewModel>()

    /**
     * Read once, when the fragment is constructed. The preference getters are still consulted on
     * every status change.
     */
    val prefs: BookPrefs = CLZApplicationBooks.getInstance().prefs
    private val pickListInfoProvider = CLZApplicationBooks.getInstance().pickListInfoProvider
    /**
     * Registered in onCreate, because the Activity Result API only allows registration before the
     * fragment is started.
     */
    private lateinit var singleLookUpItemPickerLauncher: ActivityResultLauncher<SingleLookUpItemPickerActivityInput>

    /**
     * These views are created in onCreateView. Touching them before then throws
     * UninitializedPropertyAccessException, so loadValuesFromViewModel and saveInitialValues need
     * the view to exist first.
     */
    lateinit var startDateEdit: EditDateView
    lateinit var endDateEdit: EditDateView
    lateinit var readingStatusEdit: EditSpinnerView
    lateinit var readByEdit: EditLookUpItem
    lateinit var pagesReadEdit: EditPagesReadField

    private var _binding: ReadEventDialogFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Outside that window the !! throws instead
     * of handing back stale views.
     */
    val binding: ReadEventDialogFragmentBinding
        get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With cancelling disabled, Back and outside taps do nothing, so Cancel and Save are the
        // only ways to close the dialog. That keeps the unsaved-changes check from being skipped.
        isCancelable = false

        // The callback gets null when the picker is closed without a choice, and then the reader
        // is left unchanged.
        singleLookUpItemPickerLauncher = registerForActivityResult(SingleLookUpItemPickerActivity.Contract()) { item ->
            if (item != null) {
                // lifecycleScope belongs to the fragment, not its view, so the coroutine is
                // cancelled if the fragment is destroyed during the pause.
                lifecycleScope.launch {
                    // short pause before applying the picked value
                    delay(50)
                    readByEdit.value = item.displayName
                }
            }
        }

        // requireNotNull throws IllegalArgumentException with that message when no arguments
        // bundle was set. getInt yields 0 if the key is missing.
        myViewModel.totalPages = requireNotNull(arguments) { "missing total pages" }.getInt(ARG_TOTAL_PAGES)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context: Context = inflater.context
        _binding = ReadEventDialogFragmentBinding.inflate(inflater, container, false)

        // The adapter is a property initializer declared further down. Initializers run at
        // construction, which is before onCreateView, so it already exists here.
        readingStatusEdit = EditSpinnerView(requireNotNull(context),"Reading Status", readingStatusSpinnerAdapter)

        // The picker opens seeded with the field's current year, month and day. The callback
        // writes the picked parts straight back into startDateEdit.
        startDateEdit = EditDateView(context,"Start Date", object : EditDateView.EditDateViewListener {
            override fun pickDateButtonPushed() {
                val editDateView = startDateEdit
                val year = editDateView.dateYear
                val month = editDateView.dateMonth
                val day = editDateView.dateDay

                val datePickerFragment = DatePickerFragment.newInstance(year,month,day) { _, pickedYear, pickedMonth, pickedDay ->
                    startDateEdit.dateYear = pickedYear
                    startDateEdit.dateMonth = pickedMonth
                    startDateEdit.dateDay = pickedDay
                }

                datePickerFragment.show(childFragmentManager,"fragment_tag_edit_date")
            }
        })

        // Same flow as the start date, but it targets endDateEdit.
        endDateEdit = EditDateView(context,"End Date", object : EditDateView.EditDateViewListener {
            override fun pickDateButtonPushed() {
                val editDateView = endDateEdit
                val year = editDateView.dateYear
                val month = editDateView.dateMonth
                val day = editDateView.dateDay

                val datePickerFragment = DatePickerFragment.newInstance(year,month,day) { _, pickedYear, pickedMonth, pickedDay ->
                    endDateEdit.dateYear = pickedYear
                    endDateEdit.dateMonth = pickedMonth
                    endDateEdit.dateDay = pickedDay
                }

                // Both date pickers use the same tag on childFragmentManager.
                datePickerFragment.show(childFragmentManager,"fragment_tag_edit_date")
            }
        })

        // The current reader is passed to the picker. The result comes back through
        // singleLookUpItemPickerLauncher, registered in onCreate.
        readByEdit = EditLookUpItem(requireNotNull(requireContext()),"Reader", object : EditLookUpItem.LookUpItemFieldListener {
            override fun onLookUpItemFieldClicked(item: EditLookUpItem) {
                val lookUpItemInfo = PickListInfoProviderBooks.readByInfo
                singleLookUpItemPickerLauncher.launch(SingleLookUpItemPickerActivityInput(lookUpItemInfo,null,item.value))
            }
        })

        pagesReadEdit = EditPagesReadField(context,"Pages Read")

        // row1: reading status, pages read
        run {
            // Each field has width 0 and weight 1, so the two fields split the row equally. A
            // 2dp-wide spacer view sits between them.
            val row1Layout = LinearLayout(context)
            row1Layout.orientation = LinearLayout.HORIZONTAL
            val readingStatusEdit = readingStatusEdit
            readingStatusEdit.layoutParams =
                LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1.0f).apply {
                    setMarginsDp(this,0,0,0,0) // margins handled by row1Layout below
                }
            row1Layout.addView(readingStatusEdit)
            row1Layout.addView(View(context).apply {
                layoutParams = LinearLayout.LayoutParams(CLZUtils.convertDpToPixel(2), ViewGroup.LayoutParams.MATCH_PARENT)
            })
            row1Layout.addView(pagesReadEdit.apply {
                layoutParams =
                    LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1.0f).apply {
                        setMarginsDp(this,0,0,0,0) // margins handled by row1Layout below
                    }
            })
            row1Layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMarginsDp(2,4)
            }

            binding.fieldContainer.addView(row1Layout)
        }

        // row2: start/end
        run {
            // Same layout as row 1: two equal-weight date fields with a 2dp spacer.
            val row2Layout = LinearLayout(context)
            row2Layout.orientation = LinearLayout.HORIZONTAL
            val startDateEdit = startDateEdit
            startDateEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1.0f)
            row2Layout.addView(startDateEdit)
            row2Layout.addView(View(context).apply {
                layoutParams = LinearLayout.LayoutParams(CLZUtils.convertDpToPixel(2), ViewGroup.LayoutParams.MATCH_PARENT)
            })
            val endDateEdit = endDateEdit
            endDateEdit.layoutParams = LinearLayout.LayoutParams(0, CLZUtils.convertDpToPixel(56), 1.0f)
            row2Layout.addView(endDateEdit)
            row2Layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMarginsDp(2,0)
            }

            binding.fieldContainer.addView(row2Layout)
        }

        // row3: reader
        run {
            // The reader field takes the full width on its own row.
            val readByEdit = readByEdit
            readByEdit.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMarginsDp(2,0)
            }

            binding.fieldContainer.addView(readByEdit)
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be freed while the fragment itself lives
        // on, for example in the back stack.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copies what is on screen into the handle-backed current values, so a recreated fragment
        // can restore them through loadValuesFromViewModel.
        saveValuesToViewModel()
    }

    override fun onStart() {
        super.onStart()
        val context = requireContext()

        // The width is the smaller of 99% of the screen width and MAX_WIDTH_DP converted to
        // pixels. For example, if the cap converts to 1312 px, a 1080 px screen gives int(1069.2)
        // = 1069, while a 2560 px screen gives 2534, which is capped to 1312.
        val maxWidth = CLZUtils.convertDpToPixel(MAX_WIDTH_DP)
        val fixedWidth = (context.resources.displayMetrics.widthPixels * 0.99).toInt()
        val width = if (fixedWidth > maxWidth) maxWidth else fixedWidth

        // There is no dialog when the fragment is not shown as one. In that case the default
        // layout is left alone.
        val dialog = getDialog() ?: return

        val window = dialog.window ?: return

        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.cancelButton.setOnClickListener {
            // Only whether the list is empty matters here; the labels themselves are not shown.
            val changes = changes()

            if (changes.isNotEmpty()) {
                val dialog = AlertDialogFragment.newInstance(UNSAVED_CHANGES_DIALOG,"Unsaved Changes","There are unsaved changes. Discard changes?","Discard",null,"Cancel",false)
                // The confirmation answer arrives through the fragment-result listener registered
                // below under the same key.
                dialog.showSafely(childFragmentManager,UNSAVED_CHANGES_DIALOG)
            } else {
                dismiss()
            }
        }

        binding.saveButton.setOnClickListener {
            // Validation runs before anything is saved. On failure the dialog stays open with the
            // user's edits intact.
            val result = isEnteredDateValid()

            if (result == null) {
                // valid
                saveButtonPushed()
                // Dismissal comes after saveButtonPushed, so the subclass can still read the field
                // views while the dialog is attached.
                dismiss()
            } else {
                val dialog = AlertDialogFragment.newInstance("INVALID_START_END_DATES","Invalid Start/End Dates",result)
                dialog.showSafely(childFragmentManager)
            }
        }

        // The listener is bound to viewLifecycleOwner, so it is dropped with the view. Only the
        // positive (Discard) choice closes the dialog; any other choice keeps the edits.
        childFragmentManager.setFragmentResultListener(UNSAVED_CHANGES_DIALOG, viewLifecycleOwner) { _, bundle ->
            val choice = AlertDialogFragment.getChoiceForBundle(bundle)
            if (choice == BUTTON_POSITIVE) {
                dismiss()
            }
        }

        // The spinner index maps to ReadingStatus.entries by position, the same order the adapter
        // uses. Only FINISHED triggers the automatic fills; other statuses change nothing else.
        readingStatusEdit.setOnValueChangedListener(OnValueChangedListener<EditSpinnerView> { spinnerView ->
            val readingStatus = ReadingStatus.entries[spinnerView.index]

            if (readingStatus == ReadingStatus.FINISHED) {
                if (prefs.getWhenFinishedSetEndDateIfNotSet()) {
                    // A year of 0 marks an unset date here, so an end date the user already
                    // entered is never overwritten.
                    if (endDateEdit.dateYear == 0) {
                        endDateEdit.setDate(CLZUtils.todayYear(),CLZUtils.todayMonth(),CLZUtils.todayDayOfMonth())
                    }
                }
                if (prefs.getWhenFinishedSetPagesRead()) {
                    // The second argument is the total page count, the same pair
                    // loadValuesFromViewModel passes.
                    pagesReadEdit.setValue(myViewModel.totalPages,myViewModel.totalPages)
                }
            }
        })
    }

    /**
     * Compares every field with the snapshot from saveInitialValues and returns the label of each
     * one that differs. If no snapshot was taken, the defaults (NO_STATUS, zeros, null) are
     * compared instead, so any filled-in field counts as a change.
     */
    private fun changes() = buildList<String> {
        if (myViewModel.initialReadingStatus != ReadingStatus.entries[readingStatusEdit.index]) {
            add("Reading Status")
        }
        if (myViewModel.initialStartDateYear != startDateEdit.dateYear) {
            add("Start Date Year")
        }
        if (myViewModel.initialStartDateMonth != startDateEdit.dateMonth) {
            add("Start Date Month")
        }
        if (myViewModel.initialStartDateDay != startDateEdit.dateDay) {
            add("Start Date Day")
        }
        if (myViewModel.initialEndDateYear != endDateEdit.dateYear) {
            add("End Date Year")
        }
        if (myViewModel.initialEndDateMonth != endDateEdit.dateMonth) {
            add("End Date Month")
        }
        if (myViewModel.initialEndDateDay != endDateEdit.dateDay) {
            add("End Date Day")
        }
        if (myViewModel.initialReadBy != readByEdit.value) {
            add("Reader")
        }
        if (myViewModel.initialPagesRead != pagesReadEdit.getValue()) {
            add("Pages Read")
        }
    }

    /**
     * @return null if date is valid, otherwise invalid reason
     */
    fun isEnteredDateValid(): String? {
        // The check only runs when both years are non-zero, so a missing start or end date always
        // passes.
        if (startDateEdit.dateYear > 0 && endDateEdit.dateYear > 0) {
            // Packs each date as year*10000 + month*100 + day, so plain integer order matches
            // calendar order. For example, 2023-12-31 becomes 20231231 and 2024-01-05 becomes
            // 20240105, and 20231231 < 20240105 is correct across the year boundary.
            val startDateValue: Int = startDateEdit.dateYear * 10000 + startDateEdit.dateMonth * 100 + startDateEdit.dateDay
            val endDateValue: Int = endDateEdit.dateYear * 10000 + endDateEdit.dateMonth * 100 + endDateEdit.dateDay

            if (startDateValue > endDateValue) {
                return "Start date cannot be after end date"
            }
        }
        return null
    }

    fun loadValuesFromViewModel() {
        // indexOf finds the status's position in entries, which is also its row in the spinner
        // adapter.
        readingStatusEdit.index = ReadingStatus.entries.indexOf(myViewModel.readingStatus)
        startDateEdit.setDate(myViewModel.startDateYear,myViewModel.startDateMonth,myViewModel.startDateDay)
        endDateEdit.setDate(myViewModel.endDateYear,myViewModel.endDateMonth,myViewModel.endDateDay)
        readByEdit.value = myViewModel.readBy
        pagesReadEdit.setValue(myViewModel.pagesRead,myViewModel.totalPages)
    }

    /**
     * Called only after isEnteredDateValid returned null, and just before dismiss(). The views
     * still hold the edited values at that point.
     */
    abstract fun saveButtonPushed()

    fun saveInitialValues() {
        // Records the baseline that changes() compares against. Call it after the fields hold
        // their starting values; otherwise every later load counts as a user change.
        myViewModel.initialReadingStatus = ReadingStatus.entries[readingStatusEdit.index]
        myViewModel.initialStartDateYear = startDateEdit.dateYear
        myViewModel.initialStartDateMonth = startDateEdit.dateMonth
        myViewModel.initialStartDateDay = startDateEdit.dateDay
        myViewModel.initialEndDateYear = endDateEdit.dateYear
        myViewModel.initialEndDateMonth = endDateEdit.dateMonth
        myViewModel.initialEndDateDay = endDateEdit.dateDay
        myViewModel.initialReadBy = readByEdit.value
        myViewModel.initialPagesRead = pagesReadEdit.getValue()
    }

    fun saveValuesToViewModel() {
        // Writes to the current-value keys only, so the initial snapshot stays fixed across
        // recreation.
        myViewModel.readingStatus = ReadingStatus.entries[readingStatusEdit.index]
        myViewModel.startDateYear = startDateEdit.dateYear
        myViewModel.startDateMonth = startDateEdit.dateMonth
        myViewModel.startDateDay = startDateEdit.dateDay
        myViewModel.endDateYear = endDateEdit.dateYear
        myViewModel.endDateMonth = endDateEdit.dateMonth
        myViewModel.endDateDay = endDateEdit.dateDay
        myViewModel.readBy = readByEdit.value
        myViewModel.pagesRead = pagesReadEdit.getValue()
    }

    /**
     * Shows one row per ReadingStatus entry, in entries order. Spinner index and enum position are
     * therefore interchangeable throughout this class.
     */
    private val readingStatusSpinnerAdapter = object : BaseAdapter() {
        private fun createViewFromResource(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is rebound instead of inflating a new one. The dropdown and the
            // closed spinner share this one row layout.
            val binding = if (convertView == null) { EditTextSpinnerBinding.inflate(LayoutInflater.from(context),parent,false) } else { EditTextSpinnerBinding.bind(convertView) }

            binding.text1.text = ReadingStatus.entries[position].displayName

            return binding.root
        }

        override fun getCount(): Int {
            return ReadingStatus.entries.size
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return createViewFromResource(position, convertView, parent)
        }

        override fun getItem(position: Int): Any {
            return ReadingStatus.entries[position]
        }

        override fun getItemId(position: Int): Long {
            // The row id comes from the status's own id, not its position.
            return ReadingStatus.entries[position].id.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return createViewFromResource(position, convertView, parent)
        }
    }

    /**
     * Replaces the whole arguments bundle, so it must run before the fragment is added. An
     * override that calls super can add further keys afterwards.
     */
    open fun setArguments(totalPages: Int) {
        val args = Bundle()
        args.putInt(ARG_TOTAL_PAGES,totalPages)
        arguments = args
    }

    companion object {
        private const val MAX_WIDTH_DP = 500

        /**
         * This string is both the confirmation dialog's tag and the fragment-result key the
         * listener waits on.
         */
        private const val UNSAVED_CHANGES_DIALOG = "UNSAVED_CHANGES_RESULT"

        protected const val ARG_TOTAL_PAGES = "ARG_TOTAL_PAGES"

        protected const val RESULT_EDITED_EVENT: String = "RESULT_EDITED_EVENT"

        /**
         * Returns null when the bundle holds nothing under RESULT_EDITED_EVENT.
         */
        fun getEditedEventForFragmentResultBundle(bundle: Bundle): EditReadEvent? {
            return bundle.getParcelable(RESULT_EDITED_EVENT)
        }
    }
}

// Property stored in the SavedStateHandle under the property name, falling back to a default
inline fun <T> SavedStateHandle.delegate(defaultValue: T): ReadWriteProperty<Any, T> {
    // The getter returns defaultValue both when the key is absent and when null was stored. Values
    // must be types the SavedStateHandle can save; enums such as ReadingStatus qualify as
    // Serializable.
    return object : ReadWriteProperty<Any, T> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T {
            return this@delegate.get<T>(property.name) ?: defaultValue
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            this@delegate[property.name] = value
        }
    }
}

// Nullable property stored in the SavedStateHandle under the property name
inline fun <T> SavedStateHandle.delegate(): ReadWriteProperty<Any, T?> {
    // A missing key reads as null. Assigning null stores a null under the key rather than removing
    // it.
    return object : ReadWriteProperty<Any, T?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): T? {
            return this@delegate.get<T>(property.name)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T?) {
            this@delegate[property.name] = value
        }
    }
}
