/*
 * Base dialog for naming a sub-collection. It creates a new collection when existingCollection is
 * null and renames that collection otherwise. Subclasses supply the storage through
 * insertNewCollection and save(SubCollectionBase). onStart fills the field from existingCollection
 * and wires up the Cancel button, the OK button and the keyboard Enter/search action. The OK and
 * Enter/search paths both run the no-argument save, hide the keyboard and dismiss.
 * existingCollection must be set before the dialog starts, because windowTitle and the prefilled
 * text both read it.
 */
package com.renvinia.android.main

import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import com.renvinia.CLZStringUtils
import com.renvinia.R
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment

abstract class RenameCollectionFragment : OptionalFullscreenDialogFragment() {

    /**
     * Null means add mode. Otherwise this is the collection whose displayName is edited in place.
     */
    var existingCollection: SubCollectionBase? = null

    private var editText: EditText? = null
    private var cancelButton: Button? = null
    private var okButton: Button? = null

    override fun dismissOnTouchOutside() = false
    override fun getLayoutResourceID(): Int = R.layout.fragment_collection_rename
    override fun desiredDialogWidthDP(): Int = 540
    override fun desiredDialogHeightDP(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onBackPressed(): Boolean = false

    override fun windowTitle(): String {
        return if (existingCollection == null) {
            "Add collection"
        } else {
            "Rename collection"
        }
    }

    abstract fun getSubCollectionList() : List<SubCollectionBase>

    abstract fun insertNewCollection() : SubCollectionBase?

    abstract fun save(existingCollection: SubCollectionBase)

    override fun onStart() {
        super.onStart()

        editText = getViewForID(android.R.id.edit) as EditText?
        val textToSet = existingCollection?.displayName ?: ""
        editText?.setText(textToSet)
        // Puts the cursor after the prefilled name so that typing appends to it. For "Books" the
        // cursor goes to 5.
        editText?.setSelection(textToSet.length)

        cancelButton = getViewForID(R.id.cancelButton) as Button?
        okButton = getViewForID(R.id.okButton) as Button?

        cancelButton?.setOnClickListener {
            hideKeyboard()
            dismiss()
        }

        // save runs before dismiss, so the field's text is still read from the live view.
        okButton?.setOnClickListener() {
            save()
            hideKeyboard()
            dismiss()
        }

        // Show the keyboard after a short delay.
        editText?.postDelayed({
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0) ?: Unit
            Unit
        }, 100)

        // Handles both the IME search action and a hardware Enter key-down. Returning true
        // consumes the event, and false lets other actions pass through.
        editText?.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                save()
                hideKeyboard()
                this@RenameCollectionFragment.dismiss()
                true
            } else {
                false
            }
        }
    }

    private fun hideKeyboard() {
        val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY) ?: Unit
    }

    @Suppress("USELESS_CAST")
    fun save() {
        val text = editText?.text.toString()
        // An empty field saves nothing, but both confirming paths still dismiss the dialog
        // afterwards.
        if (text.isEmpty()) {
            return
        }

        val c = existingCollection
        // In add mode, a null result from insertNewCollection skips naming and saving without any
        // message. Only new collections get a fresh hash, so renamed ones keep theirs.
        if (c == null) {
            (insertNewCollection() as SubCollectionBase?)?.let {
                it.displayName = text
                it.hash = CLZStringUtils.getNewConnectHash()
                save(it)
            }

        } else if (text != c.displayName) {

            c.displayName = text
            save(c)
        }
    }
}
