package com.renvinia.android.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.renvinia.databinding.ClzsearchviewBinding

/**
 * The main screen's quick search field: the text field (text1), a clear button (button1) shown
 * while there is text, and the scan button (button2), hidden until a scan listener is set.
 */
class CLZSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val binding: ClzsearchviewBinding = ClzsearchviewBinding.inflate(LayoutInflater.from(context), this, true)

    /** Called with the text each time it changes. */
    var onQueryChanged: ((String) -> Unit)? = null

    var onScanClicked: (() -> Unit)? = null
        set(value) {
            field = value
            binding.button2.visibility = if (value == null) GONE else VISIBLE
        }

    val query: String
        get() = binding.text1.text?.toString() ?: ""

    init {
        binding.button1.visibility = GONE
        binding.button2.visibility = GONE
        binding.button1.setOnClickListener { setQuery("") }
        binding.button2.setOnClickListener { onScanClicked?.invoke() }
        binding.text1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                binding.button1.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
                onQueryChanged?.invoke(s?.toString() ?: "")
            }
        })
    }

    fun setQuery(query: String) {
        binding.text1.setText(query)
    }
}
