/*
 * A framed form field for a running time typed as hours and minutes in two boxes. The value is
 * whole minutes: setValue splits it into two zero-padded boxes and value joins them back. When a
 * box gains focus its text is selected. When it loses focus its text is padded, and validateValue
 * carries minutes over 59 into hours and rewrites both boxes. Any text change in either box,
 * including these rewrites, notifies onValueChangedListener.
 */
package com.renvinia.android.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.javamobile.android.books.databinding.EditDurationBinding

class EditDurationField @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), Clearable, Validatable, UdfEditField {

    var onValueChangedListener: OnValueChangedListener<EditDurationField>? = null

    // Selects the text on focus and pads the value when focus is lost
    private val mPadOnFocusListener = View.OnFocusChangeListener { view: View, hasFocus: Boolean ->
        if (view === hoursEditText && hasFocus) {
            hoursEditText.selectAll()
        } else if (view === hoursEditText && !hasFocus) {
            hoursEditText.setText(pad(hoursEditText.text.toString()))
            // Normalising on blur means 0 hours and 90 minutes become 01 and 30 once the box is
            // left.
            validateValue()
        } else if (view === minutesEditText && hasFocus) {
            minutesEditText.selectAll()
        } else if (view === minutesEditText && !hasFocus) {
            minutesEditText.setText(pad(minutesEditText.text.toString()))
            validateValue()
        }
    }

    private val titleTextView: TextView
    var hoursEditText: EditText
    var minutesEditText: EditText

    var title: CharSequence
        get() = titleTextView.text
        set(value) {
            titleTextView.text = value
        }

    init {
        val binding = EditDurationBinding.inflate(LayoutInflater.from(context), this)
        titleTextView = binding.titleTextView
        hoursEditText = binding.hoursEditText
        minutesEditText = binding.minutesEditText
        setBackgroundResource(R.drawable.edit_border)

        hoursEditText.onFocusChangeListener = mPadOnFocusListener
        minutesEditText.onFocusChangeListener = mPadOnFocusListener

        hoursEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                onValueChangedListener?.onValueChanged(this@EditDurationField)
            }
        })

        minutesEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                onValueChangedListener?.onValueChanged(this@EditDurationField)
            }
        })
    }

    fun setTitle(title: String?) {
        titleTextView.text = title
    }

    fun setValue(runningTimeInMinutes: Int) {
        // Zero empties both boxes rather than showing 00 and 00, so a blank field stands for zero.
        if (runningTimeInMinutes == 0) {
            hoursEditText.setText(null)
            minutesEditText.setText(null)
        } else {
            // Integer division and remainder split the total. For example, 135 gives hours 2 and
            // minutes 15, shown as 02 and 15.
            val hours = runningTimeInMinutes / 60
            val minutes = runningTimeInMinutes % 60

            hoursEditText.setText(pad(hours.toString()))
            minutesEditText.setText(pad(minutes.toString()))
        }
    }

    val value: Int
        get() {
            // Text that does not parse as an Int, blank included, counts as 0. For example, boxes
            // 1 and 30 give 90.
            val hours = hoursEditText.text.toString().trim().toIntOrNull() ?: 0
            val minutes = minutesEditText.text.toString().trim().toIntOrNull() ?: 0

            return (60 * hours) + minutes
        }

    override fun clearValue() {}

    override fun validateValue() {
        var hours = hoursEditText.text.toString().trim().toIntOrNull() ?: 0
        var minutes = minutesEditText.text.toString().trim().toIntOrNull() ?: 0

        // Only minutes are folded: 1 h 75 min becomes 2 h 15 min. Hours are never capped.
        if (minutes > 59) {
            hours += (minutes / 60)
            minutes %= 60
        }

        // setValue re-pads both boxes, and a total of 0 empties them, which again fires the change
        // listener.
        val totalMinutes = hours * 60 + minutes
        setValue(totalMinutes)
    }

    override fun getView(): View {
        return this
    }

    override fun getUdfValue(): UdfValue<*> {
        return UdfValue(value)
    }

    override fun setUdfValue(value: UdfValue<*>) {
        // The cast throws when the UdfValue holds anything but a non-null Int.
        val value2 = value.value as Int
        setValue(value2)
    }

    override fun udfIsFullWidth(): Boolean {
        return false
    }

    override fun getLayoutParamHeightPx(): Int {
        // Fixed height of 56 dp converted to pixels, not wrap-content.
        return CLZUtils.convertDpToPixel(56)
    }

    override fun getTopOffsetDp(): Int {
        return 5
    }

    override fun udfValidate() {
        validateValue()
    }

    override fun udfClear() {
        clearValue()
    }

    companion object {
        /**
         * Left-pads with zeros to at least two characters: null gives "00", "5" gives "05" and
         * "123" stays unchanged.
         */
        private fun pad(v: String?): String {
            var value = v ?: ""
            while (value.length < 2) {
                value = "0$value"
            }
            return value
        }
    }
}
