/*
 * A bordered number entry for pages read, optionally followed by a "/ total" label. Every text
 * change reaches onValueChangedListener through the TextWatcher, whether it was typed or set
 * through setValue or clearValue. getValue parses the current text back to an Int.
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

import com.renvinia.javamobile.android.books.R

/**
 * Every constructor needs a title, which is shown in titleTextView.
 */
class EditPagesReadField @JvmOverloads constructor(context: Context, title: String, attributeSet: AttributeSet? = null) : FrameLayout(context, attributeSet) , Clearable, Validatable {


	var onValueChangedListener: OnValueChangedListener<EditPagesReadField>? = null
	private val titleTextView: TextView
	private val editText: EditText
	private val numPagesTextView: TextView
	private val separatorView: View

	init {
		val itemView = LayoutInflater.from(context).inflate(R.layout.edit_pagesread, this, true)
		setBackgroundResource(com.renvinia.R.drawable.edit_border)
		titleTextView = itemView.findViewById(R.id.titleTextView)!!
		editText = itemView.findViewById(R.id.editText)!!
		separatorView = itemView.findViewById(R.id.separatorView)!!
		numPagesTextView = itemView.findViewById(R.id.numPagesTextView)!!

		titleTextView.text = title
		// The number input class brings up a digit keyboard, but getValue still has to cope with
		// empty text.
		editText.inputType = InputType.TYPE_CLASS_NUMBER
		editText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}

			// Also fires after setText calls, so listeners hear about programmatic updates as
			// well.
			override fun afterTextChanged(s: Editable?) {
				if (onValueChangedListener != null) {
					onValueChangedListener!!.onValueChanged(this@EditPagesReadField)
				}
			}
		})
	}

	override fun validateValue() {
	}

	override fun clearValue() {
		editText.setText("")
	}

	/**
	 * Empty text, or digits beyond the Int range, make toIntOrNull return null and so give 0; for
	 * example "" gives 0 and "42" gives 42.
	 */
	fun getValue() = editText.text.toString().toIntOrNull() ?: 0

	fun setValue(value: Int, numPages: Int) {

		editText.setText(value.toString())

		// For example, setValue(12, 300) shows 12 with the label "/ 300", while a numPages of 0 or
		// below hides the separator and the label.
		if (numPages > 0) {
			numPagesTextView.text = "/ $numPages"
			separatorView.visibility = View.VISIBLE
			numPagesTextView.visibility = View.VISIBLE

		} else {
			separatorView.visibility = View.GONE
			numPagesTextView.visibility = View.GONE
		}
	}
}
