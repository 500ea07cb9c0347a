package com.renvinia.android.util

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that hands on the text, trimmed, only when it differs from the text it last
 * handed on, so a typed trailing space starts nothing.
 */
abstract class ChangedTextWatcher : TextWatcher {
    private var lastText: String? = null

    abstract fun textDidChange(s: String)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString()?.trim().orEmpty()
        if (text != lastText) {
            lastText = text
            textDidChange(text)
        }
    }
}
