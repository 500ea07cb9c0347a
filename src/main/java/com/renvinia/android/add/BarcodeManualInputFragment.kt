/*
 * Provides a text field for typing a barcode by hand, stripping any character outside
 * getValidCharacters() as it is typed and passing the text to the listener when the keyboard
 * action is pressed. Subclasses change the hint and the allowed characters by overriding the two
 * open getters. All views are bound in onViewCreated, so onPause, clearFocus and
 * focusKeyboardOnSearchField need that call to have run first. Whether the field is cleared after
 * a search depends on the keyboard. With a hardware keyboard it is always cleared. Otherwise it is
 * cleared only if the listener returns true.
 */
package com.renvinia.android.add

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.renvinia.R
import com.renvinia.android.fragment.RoboORMSherlockFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

open class BarcodeManualInputFragment : RoboORMSherlockFragment() {
    
    lateinit var textInputLayout: TextInputLayout
    lateinit var searchEditText: TextInputEditText
    /**
     * Set once in onViewCreated from the configuration; the editor action handler below reads the
     * configuration again and does not use this field.
     */
    var hardwareKeyboardAttached = false
    
    /**
     * shouldSearch returns whether the field should be emptied afterwards; a null listener means
     * no search and no clearing.
     */
    var listener: Listener? = null
    
    open fun getSearchFieldHintText(): String = "barcode"
    /**
     * Read on every text change by the filter in onViewCreated, so an override takes effect on the
     * next keystroke.
     */
    open fun getValidCharacters(): Set<Char> = setOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_barcode_manually, container, false)
    }

    override fun onPause() {
        super.onPause()
        searchEditText.clearFocus()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        hardwareKeyboardAttached = resources.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
        
        textInputLayout = view.findViewById(R.id.textInputLayout)!!
        textInputLayout.hint = getSearchFieldHintText()
        
        searchEditText = view.findViewById(R.id.searchEditText)!!
        
        addClearEndButton(textInputLayout)
        
        searchEditText.setEmojiCompatEnabled(false)
        
        searchEditText.setOnEditorActionListener { v, actionId, event ->
            val searchText = searchEditText.text.toString()
            
            // With a hardware keyboard attached the field is always cleared after submitting
            var shouldClear = false
            // With a hardware keyboard, an empty submit still clears the field and the listener's
            // answer is ignored. Without one, both an empty field and a missing listener leave the
            // text in place.
            if (resources.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
                if (searchText.isNotEmpty()) {
                    listener?.shouldSearch(searchText)
                }
                shouldClear = true
            } else {
                if (searchText.isNotEmpty()) {
                    shouldClear = listener?.shouldSearch(searchText) ?: false
                }
            }
            
            if (shouldClear) {
                searchEditText.setText("")
            }
            // Returning true consumes the action for every actionId, including when nothing was
            // searched.
            true
        }
        
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                // For example, "97a8-0" filters to "9780" with the default digit set.
                val filtered = text.filter { getValidCharacters().contains(it) }
                
                // setText fires afterTextChanged again, but the filtered text passes the filter
                // unchanged, so the second pass stops here.
                if (text != filtered) {
                    searchEditText.setText(filtered)
                    // setText resets the cursor, so it is moved to the end of the remaining text.
                    searchEditText.text?.let { searchEditText.setSelection(it.length) }
                }
            }
        })
    }

    fun clearFocus() {
        if (searchEditText.hasFocus()) {
            searchEditText.clearFocus()
        }
    }
    
    fun focusKeyboardOnSearchField(showKeyboard: Boolean) {
        searchEditText.requestFocus()
        if (showKeyboard) {
            // If the fragment is detached, context is null and the keyboard is simply not shown.
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(searchEditText, 0)
        }
    }

    interface Listener {
        fun shouldSearch(searchTerm: String): Boolean
    }

    companion object {
        /**
         * Works on any TextInputLayout. It replaces the end icon with a clear button, and the icon
         * is shown only while the edit text holds text.
         */
        fun addClearEndButton(textInputLayout: TextInputLayout) {
            textInputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
            textInputLayout.setEndIconTintList(ColorStateList.valueOf(
                textInputLayout.context.getColor(R.color.textColorSecondary)
            ))
            textInputLayout.setEndIconOnClickListener {
                // A layout without an edit text ignores clicks on the icon.
                val editText = textInputLayout.editText ?: return@setEndIconOnClickListener
                editText.setText("")
                editText.requestFocus()
            }
            
            // The watcher is attached only if the edit text exists at call time. Visibility is
            // first updated on the next text change.
            textInputLayout.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    textInputLayout.isEndIconVisible = !s.isNullOrEmpty()
                }
            })
        }
    }
}
