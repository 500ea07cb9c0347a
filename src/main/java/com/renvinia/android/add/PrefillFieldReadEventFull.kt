/*
 * Builds a collapsible prefill panel for a reading event, stacking a reading-status spinner, start
 * and end date rows, and a reader lookup field into one container. The panel starts collapsed,
 * showing only its add button. The add and remove buttons write readEventEnabled, whose setter
 * swaps which container is visible and changes the border drawable. Date-picker and reader clicks
 * are not handled here; they are forwarded to the Listener. Callers read and fill the values
 * through the properties, and setting readBy also recolors the reader field.
 */
package com.renvinia.android.add

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.edit.EditDateView
import com.renvinia.android.edit.EditLookUpItem
import com.renvinia.android.edit.EditSpinnerView
import com.renvinia.android.edit.UdfEditField
import com.renvinia.android.edit.setMarginsDp
import com.renvinia.android.enums.ReadingStatus
import com.renvinia.databinding.EditTextSpinnerBinding
import com.renvinia.javamobile.android.books.databinding.PiemBinding

class PrefillFieldReadEventFull(context: Context) : PrefillField() {
    private val binding = PiemBinding.inflate(LayoutInflater.from(context), null, false)

    private val highlightColor: Int = context.resources.getColor(R.color.prefillHighlightColor, context.theme)

    /**
     * Positions map straight onto ReadingStatus.entries, so the adapter position, the item and the
     * spinner index all follow the enum's declaration order.
     */
    private val readingStatusSpinnerAdapter: BaseAdapter = object : BaseAdapter() {
        private fun createViewFromResource(position: Int, view: View?, group: ViewGroup): View {
            // A recycled row is rebound instead of inflated again, and the closed spinner and its
            // dropdown share this one row layout.
            val binding: EditTextSpinnerBinding = if (view == null) {
                EditTextSpinnerBinding.inflate(LayoutInflater.from(context), group, false)
            } else {
                EditTextSpinnerBinding.bind(view)
            }
            binding.text1.text = ReadingStatus.entries[position].displayName

            // Every row is drawn in the highlight color, whichever status is chosen, so the
            // spinner always looks prefilled.
            binding.text1.setTextColor(highlightColor)

            return binding.root
        }

        override fun getCount(): Int {
            return ReadingStatus.entries.size
        }

        override fun getDropDownView(position: Int, view: View?, parent: ViewGroup): View {
            return createViewFromResource(position, view, parent)
        }

        override fun getItem(position: Int): Any {
            return ReadingStatus.entries[position]
        }

        override fun getItemId(position: Int): Long {
            // The id comes from the status's own id field, not from its position, so reordering
            // the enum does not change ids.
            return ReadingStatus.entries[position].id.toLong()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            return createViewFromResource(position, view, parent)
        }

    }

    private val readingStatusEdit = EditSpinnerView(context, "Reading Status", readingStatusSpinnerAdapter)
    /**
     * The picker is opened by whoever implements Listener; if no listener is set, the press does
     * nothing.
     */
    private val startDateEdit = PrefillPersonalDateView(context, "Start Date", object : EditDateView.EditDateViewListener {
        override fun pickDateButtonPushed() {
            listener?.startDatePickerClicked()
        }
    })

    private val endDateEdit = PrefillPersonalDateView(context, "End Date", object : EditDateView.EditDateViewListener {
        override fun pickDateButtonPushed() {
            listener?.endDatePickerClicked()
        }
    })

    private val readByEdit: EditLookUpItem = EditLookUpItem(context, "Reader", object : EditLookUpItem.LookUpItemFieldListener {
        override fun onLookUpItemFieldClicked(lookUpItemField: EditLookUpItem) {
            listener?.readByEditClicked()
        }
    })

    /**
     * Null by default, so all three forwarded clicks are dropped until a caller assigns it.
     */
    var listener: Listener? = null

    interface Listener {
        fun startDatePickerClicked()
        fun endDatePickerClicked()
        fun readByEditClicked()
    }

    init {
        // The spinner and the two date rows get a fixed 58dp height, and only the date rows add a
        // 4dp top gap. The reader row wraps its content.
        readingStatusEdit.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(58)).apply {
            setMarginsDp(0, 0, 0, 0)
        }

        binding.fieldContainer.addView(readingStatusEdit)

        startDateEdit.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(58)).apply {
            setMarginsDp(0, 4, 0, 0)
        }

        binding.fieldContainer.addView(startDateEdit)

        endDateEdit.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(58)).apply {
            setMarginsDp(0, 4, 0, 0)
        }

        binding.fieldContainer.addView(endDateEdit)

        readByEdit.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMarginsDp(0, 0, 0, 0)
        }
        binding.fieldContainer.addView(readByEdit)

        // The property initializer below assigns the backing field without running its setter, so
        // the collapsed state is applied here directly. The root background is left as the layout
        // defines it until the first toggle.
        binding.addReadEventContainer.visibility = View.VISIBLE
        binding.fieldContainer.visibility = View.GONE

        binding.addReadEventButton.setOnClickListener { readEventEnabled = true }
        binding.removeReadEventButton.setOnClickListener { readEventEnabled = false }

        // Matches the reader field's border and text color to whatever value it holds at
        // construction.
        updateReadByHighlight()
    }

    /**
     * Reads and writes go through the spinner index, which works because the adapter lists
     * statuses in entries order.
     */
    var readingStatus: ReadingStatus
        get() = ReadingStatus.entries[readingStatusEdit.index]
        set(readingStatus) {
            readingStatusEdit.index = ReadingStatus.entries.indexOf(readingStatus)
        }

    fun setStartDate(day: Int, month: Int, year: Int) {
        startDateEdit.setDate(day, month, year)
    }

    val startDateWithToday: Boolean
        get() = startDateEdit.switchValue

    fun setStartDateToday(value: Boolean) {
        startDateEdit.switchValue = value
    }

    fun setEndDate(day: Int, month: Int, year: Int) {
        endDateEdit.setDate(day, month, year)
    }

    val endDateWithToday: Boolean
        get() = endDateEdit.switchValue

    fun setEndDateToday(value: Boolean) {
        endDateEdit.switchValue = value
    }

    /**
     * A null or empty reader gets the default border and primary text color, while any non-empty
     * name gets the prefill highlight border and text. For example, "" stays default and "A" is
     * highlighted.
     */
    private fun updateReadByHighlight() {
        if (readBy.isNullOrEmpty()) {
            readByEdit.boxStrokeColorStateList = ActivityCompat.getColorStateList(readByEdit.context, R.color.material_border_color_default)
            readByEdit.textInputEditText.setTextColor(textColorPrimary)
        } else {
            readByEdit.boxStrokeColorStateList = ActivityCompat.getColorStateList(readByEdit.context, R.color.material_border_color_prefill_highlight)
            readByEdit.textInputEditText.setTextColor(highlightColor)
        }
    }

    /**
     * Writing through this property keeps the highlight in step. A value that changes in the field
     * by any other route is not recolored here.
     */
    var readBy: String?
        get() = readByEdit.value
        set(value) {
            readByEdit.value = value
            updateReadByHighlight()
        }

    /**
     * Setting the same value again simply reapplies the same visibility and background.
     */
    var readEventEnabled: Boolean = false
        get() = field
        set(isReadEventEnabled) {
            field = isReadEventEnabled

            if (isReadEventEnabled) {
                binding.addReadEventContainer.visibility = View.GONE
                binding.fieldContainer.visibility = View.VISIBLE
                binding.root.setBackgroundResource(R.drawable.edit_border_prefill_highlight)
            } else {
                binding.addReadEventContainer.visibility = View.VISIBLE
                binding.fieldContainer.visibility = View.GONE
                binding.root.setBackgroundResource(R.drawable.edit_border)
            }
        }

    /**
     * The root was inflated with no parent, so the caller must add it to a layout.
     */
    override fun getView(): View = binding.root

    // The read event is several fields, so there is no single custom-field editor.
    override fun getUdfEditField(): UdfEditField = throw Error("Not implemented")

    /**
     * The date parts are passed through from the date rows unchanged, with no validation or
     * defaulting in this class.
     */
    val startDateYear: Int
        get() = startDateEdit.dateYear

    val startDateMonth: Int
        get() = startDateEdit.dateMonth

    val startDateDay: Int
        get() = startDateEdit.dateDay

    val endDateYear: Int
        get() = endDateEdit.dateYear

    val endDateMonth: Int
        get() = endDateEdit.dateMonth

    val endDateDay: Int
        get() = endDateEdit.dateDay

}
