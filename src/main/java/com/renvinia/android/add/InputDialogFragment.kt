/*
 * Shows a dialog for typing a barcode by hand, either on a built-in keypad of digits and X when
 * isbnMode is true or with the system soft keyboard otherwise. onCreateDialog inflates the layout,
 * wires the keypad in connectUi, and builds an AlertDialog. The OK button and the editor's search
 * action both hand the text to the Listener through reportBarcodeAndClose. Cancelling or
 * dismissing reports onManualInputDismiss. barcodeDisplayString, manualInputOkButtonText and
 * isbnMode are read only while the dialog is created, so they must be set before it is shown.
 */
package com.renvinia.android.add

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toolbar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.R
import com.renvinia.android.util.OnEditorSearchActionListener

class InputDialogFragment : DialogFragment() {

    /**
     * The view fields stay null until connectUi runs inside onCreateDialog; every later !! relies
     * on that order.
     */
    private var toolBar: Toolbar? = null
    private var editText: EditText? = null
    private var button0: Button? = null
    private var button1: Button? = null
    private var button2: Button? = null
    private var button3: Button? = null
    private var button4: Button? = null
    private var button5: Button? = null
    private var button6: Button? = null
    private var button7: Button? = null
    private var button8: Button? = null
    private var button9: Button? = null
    private var buttonX: Button? = null
    private var buttonDel: ImageButton? = null
    private var isbnKeyboard: LinearLayout? = null

    /**
     * When null, entered barcodes and dismissals go unreported.
     */
    private var listener: Listener? = null

    /**
     * Used in the title text and as the input field's hint.
     */
    var barcodeDisplayString = "barcode"
    var manualInputOkButtonText: String = "OK"
    /**
     * True shows the keypad, stops focus from opening the soft keyboard and pins the dialog to the
     * bottom of the screen.
     */
    var isbnMode = true

    interface Listener {
        fun onManualInputDismiss()
        fun didInputBarcode(barcode: String)
    }


    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onManualInputDismiss()
    }

    /**
     * DialogFragment.dismiss() also ends up here, so after reportBarcodeAndClose the listener gets
     * didInputBarcode followed by onManualInputDismiss.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onManualInputDismiss()
    }

    override fun onResume() {
        super.onResume()
        // Gravity is set here because the dialog window only exists after onCreateDialog has run.
        setDialogPosition()
    }

    private fun reportBarcodeAndClose() {
        // Passes the raw text unchecked, so it may be empty or partial.
        listener?.didInputBarcode(editText!!.text.toString())
        dismiss()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rootView = requireActivity().layoutInflater!!.inflate(R.layout.fragment_barcode_input, null)

        connectUi(rootView)

        // This focus callback is what opens the soft keyboard in non-ISBN mode.
        rootView.viewTreeObserver?.addOnWindowFocusChangeListener(this::onWindowFocusChanged)

        val builder = AlertDialog.Builder(requireActivity())
        val dialogTitle = "Enter " + barcodeDisplayString + " manually:"
        builder.setTitle(dialogTitle)
        builder.setView(rootView)

        builder.setNegativeButton("Cancel") { _, _ ->
            dismiss()
            listener?.onManualInputDismiss()
        }

        builder.setPositiveButton(manualInputOkButtonText) { _, _ ->
            reportBarcodeAndClose()
        }

        // The keyboard's search action submits exactly as the OK button does.
        editText!!.setOnEditorActionListener(object : OnEditorSearchActionListener() {
            override fun onEditorSearch(v: TextView) {
                reportBarcodeAndClose()
            }
        })

        builder.setOnCancelListener {
            listener?.onManualInputDismiss()
        }

        return builder.create()
    }


    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    private fun connectUi(rootView: View) {
        editText = rootView.findViewById(android.R.id.text1)
        editText!!.hint = barcodeDisplayString

        button0 = rootView.findViewById(R.id.button0)
        button0!!.setOnClickListener { addChar("0") }
        button1 = rootView.findViewById(R.id.button1)
        button1!!.setOnClickListener { addChar("1") }
        button2 = rootView.findViewById(R.id.button2)
        button2!!.setOnClickListener { addChar("2") }
        button3 = rootView.findViewById(R.id.button3)
        button3!!.setOnClickListener { addChar("3") }
        button4 = rootView.findViewById(R.id.button4)
        button4!!.setOnClickListener { addChar("4") }
        button5 = rootView.findViewById(R.id.button5)
        button5!!.setOnClickListener { addChar("5") }
        button6 = rootView.findViewById(R.id.button6)
        button6!!.setOnClickListener { addChar("6") }
        button7 = rootView.findViewById(R.id.button7)
        button7!!.setOnClickListener { addChar("7") }
        button8 = rootView.findViewById(R.id.button8)
        button8!!.setOnClickListener { addChar("8") }
        button9 = rootView.findViewById(R.id.button9)
        button9!!.setOnClickListener { addChar("9") }
        buttonX = rootView.findViewById(R.id.buttonX)
        buttonX!!.setOnClickListener { addChar("X") }
        buttonDel = rootView.findViewById(R.id.buttonDel)
        buttonDel!!.setOnClickListener { clear() }

        isbnKeyboard = rootView.findViewById(R.id.isbnKeyboard)
        // With the keypad visible, focusing the field does not open the system keyboard, so text
        // comes from the keypad buttons.
        if (isbnMode) {
            isbnKeyboard!!.visibility = View.VISIBLE
            editText!!.showSoftInputOnFocus = false
        } else {
            isbnKeyboard!!.visibility = View.GONE
        }
    }

    private fun setDialogPosition() {
        dialog?.window?.let {
            if (isbnMode) {
                it.setGravity(Gravity.BOTTOM)
            }
        }
    }

    // Shows the soft keyboard once the dialog gains focus, unless the ISBN keypad is in use.
    private fun onWindowFocusChanged(focused: Boolean) {
        if (focused) {
            if (!isbnMode) {
                editText!!.requestFocus()

                // The safe cast yields null when the fragment has no context, and then no keyboard
                // is requested.
                val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if(inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText!!, 0)
                }
            }
        }
    }

    private fun addChar(c: String) {
        // Appends at the end whatever the cursor position: "97" plus "8" gives "978". The cursor
        // then moves to the end.
        val currentText = editText!!.text.toString()
        editText!!.setText(currentText + c)
        editText!!.setSelection(editText!!.text.length)
    }

    /**
     * Removes only the last character, so "978" becomes "97"; empty text is left as it is.
     */
    private fun clear() {
        val currentText = editText!!.text.toString()
        if (currentText.isNotEmpty()) {
            editText!!.setText(currentText.subSequence(0, currentText.length - 1))
            editText!!.setSelection(editText!!.text.length)
        }
    }

}
