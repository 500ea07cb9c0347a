/*
 * Shows an alert dialog with one text field and hands the trimmed text to the parent fragment
 * manager as a fragment result. The result is keyed by the request key set through setArguments
 * and stored under RESULT_TEXT. Confirming does not close the dialog when a key is present, so the
 * result listener can either dismiss it or reject the input through setErrorText.
 */
package com.renvinia.android

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.databinding.TextInputDialogFragmentBinding

class TextInputDialogFragment : RoboORMSherlockDialogFragment() {
    /**
     * This is non-null only from onCreateDialog until onDestroyView; the binding getter and
     * setErrorText throw outside that window.
     */
    private var _binding: TextInputDialogFragmentBinding? = null

    private val binding
        get() = _binding!!

    private lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is resolved in onCreate, which runs before onCreateDialog, so the focus listener
        // below can use it.
        inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())

        _binding = TextInputDialogFragmentBinding.inflate(layoutInflater)

        val viewTreeObserver: ViewTreeObserver? = binding.root.viewTreeObserver
        // Each time the dialog window gains focus, this moves focus to the field and asks for the
        // soft keyboard.
        viewTreeObserver?.addOnWindowFocusChangeListener { hasFocus: Boolean ->
            if (hasFocus) {
                binding.textInputEditText.requestFocus()
                inputMethodManager.showSoftInput(
                    binding.textInputEditText,
                    0
                )
            }
        }

        // This accepts an IME action (no event and a positive actionId) or a hardware Enter
        // key-down. Blank text is consumed without sending a result, and the dialog stays open
        // either way.
        binding.textInputEditText.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if ((event == null && actionId > 0) ||
                (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                val text = v.text.toString().trim()
                if (text.isNotEmpty()) {
                    setResultText(text)
                }

                return@OnEditorActionListener true
            }

            false
        })

        binding.textInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Any edit clears an error shown by setErrorText.
                binding.textInputLayout.error = null
            }
        })

        builder.setView(binding.root)

        val title: String? = arguments?.getString(ARG_TITLE)
        builder.setTitle(title)

        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
            //override in dialog on show below to not dismiss dialog
        })

        // Cancel keeps AlertDialog's default dismissal, and no result is sent.
        builder.setNeutralButton("Cancel", DialogInterface.OnClickListener { dialog, which ->
        })

        val dialog: AlertDialog = builder.create()
        // The button's click listener is replaced after show, which bypasses AlertDialog's
        // automatic dismissal. Unlike the Enter path, blank input here is sent as an empty string.
        dialog.setOnShowListener {
            val confirmButton: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            confirmButton.setOnClickListener {
                val requestKey: String? = arguments?.getString(ARG_REQUEST_KEY)

                // Without a key no result can be delivered, so OK simply closes the dialog.
                if (requestKey.isNullOrEmpty()) {
                    dismiss()
                } else {
                    val text: String = binding.textInputEditText.text.toString().trim()
                    setResultText(text)
                }
            }
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    /**
     * Call this before showing the dialog; it replaces the whole arguments bundle.
     */
    fun setArguments(requestKey: String, title: String) {
        val args: Bundle = Bundle()
        args.putString(ARG_REQUEST_KEY, requestKey)
        args.putString(ARG_TITLE, title)

        arguments = args
    }

    fun setErrorText(text: String) {
        binding.textInputLayout.error = text
    }

    /**
     * This does nothing when no request key is set; otherwise the listener registered on the
     * parent manager under that key receives the bundle.
     */
    fun setResultText(result: String) {
        val requestKey: String? = arguments?.getString(ARG_REQUEST_KEY)

        if (!requestKey.isNullOrEmpty()) {
            val bundle: Bundle = Bundle()
            bundle.putString(RESULT_TEXT, result)

            parentFragmentManager.setFragmentResult(requestKey, bundle)
        }
    }

    companion object {
        /**
         * This is the bundle key under which listeners read the entered text.
         */
        const val RESULT_TEXT: String = "RESULT_TEXT"

        private const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"
        private const val ARG_TITLE = "ARG_TITLE"
    }
}
