/*
 * Dialog that asks for a display name and an optional sort name and sends them to the parent
 * fragment manager as a SimpleLookupItem under the request key that setArguments stored. The
 * caller has to call setArguments before showing it. OK or the keyboard's Enter/action key sends a
 * result only when the trimmed display name is non-empty and leaves the dialog open, so the caller
 * can close it or call setErrorText. Editing the name clears that error.
 */
package com.renvinia.android

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.app.AlertDialog
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.databinding.DisplayNameSortNameInputDialogFragmentBinding

class DisplayNameSortNameInputDialogFragment : RoboORMSherlockDialogFragment() {

    /**
     * Set in onCreateDialog and cleared in onDestroyView, so binding throws if it is used outside
     * that span.
     */
    private var _binding: DisplayNameSortNameInputDialogFragmentBinding? = null
    private val binding get() = _binding!!
    private lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched here because the focus listener in onCreateDialog needs it.
        inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        _binding = DisplayNameSortNameInputDialogFragmentBinding.inflate(layoutInflater)
        // Runs on every focus gain of the dialog window, not only the first, so focus and the
        // keyboard come back after the window regains focus.
        binding.root.viewTreeObserver?.addOnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                binding.displayNameEditText.requestFocus()
                inputMethodManager.showSoftInput(binding.displayNameEditText, 0)
            }
        }
        binding.displayNameEditText.setOnEditorActionListener(object : OnEditorActionListener {
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // A null event with a positive actionId is an IME action such as Done, and a
                // non-null event must be an Enter key-down. Either one is consumed even when the
                // name is blank, so blank input just leaves the dialog open.
                if (event == null && actionId > 0 || event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER ) {
                    val name = binding.displayNameEditText.text.toString().trim()
                    if (name.isNotEmpty()) {
                        setResultLookupItem(name)
                    }
                    return true
                }
                return false
            }
        })
        binding.displayNameEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Removes any message from setErrorText once the user edits the name.
                binding.displayNameInputLayout.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        builder.setView(binding.root)
        builder.setTitle(getArguments()?.getString(ARG_TITLE))
        // The empty listener only makes the button exist; its real handler is set in the
        // OnShowListener.
        builder.setPositiveButton("OK") { dialog: DialogInterface, which: Int ->
            // Handled in the OnShowListener so the dialog does not close automatically
        }
        builder.setNeutralButton(null) { dialog: DialogInterface, which: Int -> }
        val dialog = builder.create()
        // getButton returns the button only once the dialog is shown, and replacing its click
        // listener stops the automatic dismiss.
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener { view ->
                val name = binding.displayNameEditText.text.toString().trim()
                // Example: "  " trims to empty and just dismisses, while " Ann " sends "Ann" and
                // stays open.
                if (name.isNotEmpty()) {
                    setResultLookupItem(name)
                } else {
                    dismiss()
                }
            }
        }
       return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun setArguments(requestKey: String, title: String) {
        val args = Bundle()
        args.putString(ARG_REQUEST_KEY, requestKey)
        args.putString(ARG_TITLE, title)
        arguments = args
    }

    /**
     * Only valid while the view exists, because binding throws after onDestroyView.
     */
    fun setErrorText(message: String) {
        binding.displayNameInputLayout.error = message
    }

    /**
     * Returns without sending when the request key is missing or empty. The sort name may be
     * empty, and the dialog is not dismissed here.
     */
    fun setResultLookupItem(displayName: String) {
        val requestKey = arguments?.getString(ARG_REQUEST_KEY)
        if (requestKey == null || requestKey.isEmpty()) return
        val sortName = binding.sortNameEditText.text.toString().trim()
        val bundle = Bundle()
        bundle.putParcelable(RESULT_SIMPLE_LOOKUP_ITEM, SimpleLookupItem(displayName, sortName))
        parentFragmentManager.setFragmentResult(requestKey, bundle)
    }

    companion object {

        private const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"
        private const val ARG_TITLE = "ARG_TITLE"

        const val RESULT_SIMPLE_LOOKUP_ITEM: String = "RESULT_SIMPLE_LOOKUP_ITEM"

    }

}
