/*
 * Holds an editable weight that is stored in grams but shown and typed in a chosen display unit,
 * with that unit's name beside the text. setValue converts grams to the display unit, fills the
 * text and then attaches a watcher that reports later edits. valueGrams reads the text back and
 * converts it to grams. The field takes part in the edit-field, validation and clearing interfaces
 * through its overrides, and it must get a setValue call before its unit label shows anything or
 * its listener fires.
 */
package com.renvinia.android.edit

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.enums.WeightUnit
import java.math.BigDecimal

// weight field showing the value in a display unit next to the edit text view
class EditWeightUnitField
/**
 * Generates extra constructors for Java callers, so attrs can be left out.
 */
@JvmOverloads
constructor(context: Context, title: String, attrs: AttributeSet? = null) : FrameLayout(context, attrs), UdfEditField, Validatable, Clearable {

    private val titleTextView: TextView
    val editText: EditText
    private val dimensionTextView: TextView

    private var displayWeightUnit: WeightUnit = WeightUnit.GRAMS // must convert between gram and displayWeightUnit when saving or loading

    // If the parse helper returns null, the value is zero. Otherwise the number is taken as being
    // in the display unit and converted to grams, which undoes the conversion in setValue.
    val valueGrams: BigDecimal
        get() = WeightUnit.toGramsReplaceCommasWithPeriods(editText.text.toString())?.let { displayWeightUnit.convertTo(it, WeightUnit.GRAMS) } ?: BigDecimal.ZERO

    private var numberOfDecimals = 3

    // Holds the watcher that is installed now, so the next setValue can remove it before adding a
    // new one instead of stacking listeners.
    private var valueWatcher: TextWatcher? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.edit_dimensions, this, true)
        this.setBackgroundResource(R.drawable.edit_border)

        titleTextView = findViewById<View>(R.id.titleTextView) as TextView
        editText = findViewById<View>(R.id.editText) as EditText
        dimensionTextView = findViewById<View>(R.id.dimensionTextView) as TextView

        titleTextView.text = title
        // Number keyboard with a decimal point allowed.
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    override fun getView(): View = this

    override fun udfClear() { clearValue() }
    override fun clearValue() { editText.setText("") }

    // Layout metrics the edit-field container uses to place this view: a 5 dp top offset, a 56 dp
    // height in pixels and less than full width.
    override fun getTopOffsetDp(): Int = 5
    override fun getLayoutParamHeightPx(): Int = CLZUtils.convertDpToPixel(56)
    override fun udfIsFullWidth(): Boolean = false

    override fun validateValue() {}
    override fun udfValidate() { validateValue() }

    var onValueChangedListener: OnValueChangedListener<EditWeightUnitField>? = null

    fun setTitle(title: String?) { titleTextView.text = title }

    fun setValue(value: BigDecimal, displayWeightUnit: WeightUnit) {
        this.displayWeightUnit = displayWeightUnit
        // Detaching first stops the setText below from notifying onValueChangedListener as if the
        // user had typed.
        valueWatcher?.let { editText.removeTextChangedListener(it) }
        // Turns the stored grams into the unit the user sees.
        val value = WeightUnit.GRAMS.convertTo(value, displayWeightUnit)

        // compareTo ignores scale, so 0 and 0.000 both count as zero and leave the field empty.
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            editText.setText("")
        } else {
            editText.setText(this.displayWeightUnit.toDisplayString(value))
        }

        dimensionTextView.text = displayWeightUnit.getDisplayName()

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable) {
                onValueChangedListener?.onValueChanged(this@EditWeightUnitField)
            }

        }
        valueWatcher = watcher
        // Added only after the text is set, so from here on only later edits trigger
        // onValueChanged.
        editText.addTextChangedListener(watcher)
    }

    override fun getUdfValue(): UdfValue<*> {
        throw Error("Not yet implemented")
    }

    override fun setUdfValue(udfValue: UdfValue<*>) {
        throw Error("Not yet implemented")
    }

}
