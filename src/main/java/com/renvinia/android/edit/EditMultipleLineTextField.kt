package com.renvinia.android.edit

import android.content.Context
import android.text.InputType

/**
 * Outlined text field for longer text: the entered text wraps over several lines.
 */
open class EditMultipleLineTextField(context: Context, title: String) : EditTextField(context, title) {

	init {
		textInputEditText.isSingleLine = false
		textInputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
		textInputEditText.minLines = 3
	}
}
