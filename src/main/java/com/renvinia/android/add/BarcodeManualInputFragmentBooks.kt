/*
 * Adapts manual entry to ISBNs, adding X to the allowed characters and forcing input to upper
 * case. The system soft keyboard is suppressed. Text comes instead from a BarcodeInputKeyboardView
 * that writes through the field's own input connection. Showing and removing that keyboard is left
 * to the host through KeyboardListener, driven by focus changes and by hardware keyboard attach or
 * detach.
 */
package com.renvinia.android.add

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

class BarcodeManualInputFragmentBooks : BarcodeManualInputFragment() {
    
    lateinit var keyboardView: BarcodeInputKeyboardView
    var keyboardListener: KeyboardListener? = null
    /**
     * Marks the one afterTextChanged call caused by this class's own upper-case replacement.
     */
    private var isProgrammaticChange = false
    
    override fun getSearchFieldHintText(): String = "ISBN"
    /**
     * X is the ISBN-10 check digit for a value of ten.
     */
    override fun getValidCharacters(): Set<Char> = setOf('x', 'X', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9')

    interface KeyboardListener {
        fun showKeyboard(keyboardView: BarcodeInputKeyboardView)
        fun removeKeyboard()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first, so searchEditText is bound and the base filter watcher is registered
        // before the upper-case watcher below.
        super.onViewCreated(view, savedInstanceState)
        
        searchEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        searchEditText.showSoftInputOnFocus = false
        
        keyboardView = BarcodeInputKeyboardView(view.context)
        val outAttrs = EditorInfo()
        // The custom keyboard edits the field through this connection instead of through the
        // system input method.
        val ic = searchEditText.onCreateInputConnection(outAttrs)
        keyboardView.inputConnection = ic
        
        searchEditText.setOnFocusChangeListener { _, hasFocus ->
            searchEditText.showSoftInputOnFocus = false
            // Gaining focus without a hardware keyboard shows the custom keyboard and hides any
            // system one. Losing focus, or having a hardware keyboard, asks the host to remove it.
            if (hasFocus && !hardwareKeyboardAttached) {
                keyboardListener?.showKeyboard(keyboardView)
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            } else {
                keyboardListener?.removeKeyboard()
            }
        }
        
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Skips exactly one callback, the one triggered by s.replace below, and clears the
                // flag for later edits.
                if (isProgrammaticChange) {
                    isProgrammaticChange = false
                    return
                }
                val input = s.toString()
                val upper = input.uppercase()
                if (input != upper) {
                    isProgrammaticChange = true
                    // For example, "978x" becomes "978X"; the replace re-enters afterTextChanged
                    // with the flag set.
                    s.replace(0, s.length, upper)
                }
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newHardwareAttached = newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
        // Reacts only to an actual change against the stored state, and updates that state for the
        // focus listener.
        if (hardwareKeyboardAttached != newHardwareAttached) {
            hardwareKeyboardAttached = newHardwareAttached
            if (hardwareKeyboardAttached) {
                keyboardListener?.removeKeyboard()
            } else {
                keyboardListener?.showKeyboard(keyboardView)
            }
            // Requests focus again after 100 ms. If this changes focus, the focus listener above
            // reruns with the new keyboard state.
            searchEditText.postDelayed({
                searchEditText.requestFocus()
            }, 100)
        }
    }
}
