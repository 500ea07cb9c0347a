/*
 * Shows a dialog that asks for an email address, checks it, and hands a valid one to a listener
 * before closing. The Enter key, an IME action and the Sign Up button all trim the field and go
 * through reportEmailAddress. An invalid address keeps the dialog open with an error on the input
 * layout, and the next edit clears that error. The keyboard opens when the dialog window gains
 * focus, using the InputMethodManager fetched in onCreate, so onCreate must run before
 * onCreateDialog.
 */
package com.renvinia.android.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvinia.R
import com.renvinia.android.edit.SmallTextWatcher
import com.google.android.material.textfield.TextInputLayout

class EmailInputDialogFragment : RoboORMSherlockDialogFragment() {

    /**
     * Implemented by whoever opens the dialog; it receives only trimmed addresses that passed
     * isValidEmail.
     */
    interface Listener {
        fun didEnterEmailAddress(dialogFragment: EmailInputDialogFragment, emailAddress: String)
    }

    private lateinit var inputMethodManager: InputMethodManager
    var listener: Listener? = null
    private lateinit var textInputLayout: TextInputLayout
    private lateinit var emailEditText: EditText

    /**
     * Called from the window-focus listener; focusing the field first lets showSoftInput target
     * it, and a loss of focus does nothing here.
     */
    private fun showKeyboardOnFocus(hasFocus: Boolean) {
        if (hasFocus) {
            emailEditText.requestFocus()
            inputMethodManager.showSoftInput(emailEditText, 0)
        }
    }

    /**
     * Accepts either an IME action (no key event and an action id above zero) or the key-down of a
     * hardware Enter key; returning true consumes it, while the Enter key-up and other keys fall
     * through to default handling.
     */
    private fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if ((event == null && actionId > 0) || (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
            reportEmailAddress(textView.text.toString().trim())
            return true
        }
        return false
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)
        this.inputMethodManager = inputMethodManager as InputMethodManager
    }

    private fun onPositiveButtonClicked(i: DialogInterface, j: Int) {
    }
    
    private fun onNeutralButtonClicked(i: DialogInterface, j: Int) {
    }
    
    private fun onDismissed(emailInputDialogFragment: RoboORMSherlockDialogFragment) {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val view = requireActivity().layoutInflater.inflate(R.layout.fragment_signup_email_input, null, false)

        textInputLayout = view.findViewById<TextInputLayout>(R.id.textInputLayout)!!
        emailEditText = view.findViewById<EditText>(R.id.emailEditText)!!

        val viewTreeObserver = view.viewTreeObserver
        if (viewTreeObserver != null) {
            viewTreeObserver.addOnWindowFocusChangeListener { hasFocus -> showKeyboardOnFocus(hasFocus) }
        }
        emailEditText.setOnEditorActionListener { textView, actionId, event -> onEditorAction(textView, actionId, event) }

        emailEditText.addTextChangedListener(object : SmallTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                textInputLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        builder.setView(view)
        builder.setTitle("Sign up with email")

        builder.setPositiveButton("Sign Up") { dialogInterface, which -> onPositiveButtonClicked(dialogInterface, which) }
        builder.setNeutralButton("Cancel") { dialogInterface, which -> onNeutralButtonClicked(dialogInterface, which) }
        this.setOnDismissListener { onDismissed(it) }

        // The positive button's click listener is replaced once the dialog is shown because the
        // builder's button handler dismisses the dialog on every click; with the replacement, an
        // invalid address keeps the dialog open.
        val alertDialog: AlertDialog = builder.create()
        alertDialog.setOnShowListener { dialogInterface: DialogInterface ->
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onSignUpClicked(it) }
        }

        return alertDialog
    }

    private fun onSignUpClicked(view: View) {
        reportEmailAddress(emailEditText.text.toString().trim())
    }

    /**
     * Dismisses only after notifying the listener; with no listener set, a valid address still
     * closes the dialog.
     */
    private fun reportEmailAddress(emailAddress: String) {
        if (isValidEmail(emailAddress)) {
            listener?.didEnterEmailAddress(this, emailAddress)
            dismiss()
        }
        else {
            textInputLayout.error = "$emailAddress does not appear to be a valid email address"
        }
    }

    companion object {
        fun isValidEmail(emailAddress: CharSequence?): Boolean {
            return !TextUtils.isEmpty(emailAddress) && Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
        }
    }
}
