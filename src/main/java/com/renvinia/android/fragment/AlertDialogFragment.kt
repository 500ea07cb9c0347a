/*
 * Builds an AlertDialog from strings stored in the fragment's arguments and reports the pressed
 * button through the parent fragment manager's fragment-result API. Every newInstance overload
 * ends in the seven-argument one, which packs all values into a Bundle that onCreateDialog reads
 * back. A button whose label is null or empty is left out, and a press posts a result only when a
 * request key was given. Listeners registered under that key read the choice with
 * getChoiceForBundle.
 */
package com.renvinia.android.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

class AlertDialogFragment : RoboORMSherlockDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if no arguments were set, so instances must come from
        // newInstance or have arguments attached some other way.
        val requestKey = requireArguments().getString(ARG_REQUEST_KEY)
        val title = requireArguments().getString(ARG_TITLE)
        val message = requireArguments().getString(ARG_MESSAGE)
        val positive = requireArguments().getString(ARG_POSITIVE)
        val neutral = requireArguments().getString(ARG_NEUTRAL)
        val negative = requireArguments().getString(ARG_NEGATIVE)
        // getBoolean yields false when the key is absent, so arguments built without
        // ARG_CANCELABLE make the dialog non-cancelable.
        val cancelable = requireArguments().getBoolean(ARG_CANCELABLE)
        setCancelable(cancelable)

        val builder = AlertDialog.Builder(activity)
        if (title != null && title.isNotEmpty()) {
            builder.setTitle(title)
        }
        if (message != null && message.isNotEmpty()) {
            builder.setMessage(message)
        }
        if (positive != null && positive.isNotEmpty()) {
            // The result is posted to the parent fragment manager under requestKey; without a key,
            // the press only closes the dialog.
            builder.setPositiveButton(positive) { dialog, which ->
                if (requestKey != null) {
                    val bundle = Bundle()
                    bundle.putInt(KEY_CHOICE, BUTTON_POSITIVE)
                    parentFragmentManager.setFragmentResult(requestKey, bundle)
                }
            }
        }
        if (neutral != null && neutral.isNotEmpty()) {
            builder.setNeutralButton(neutral) { dialog, which ->
                if (requestKey != null) {
                    val bundle = Bundle()
                    bundle.putInt(KEY_CHOICE, BUTTON_NEUTRAL)
                    parentFragmentManager.setFragmentResult(requestKey, bundle)
                }
            }
        }
        if (negative != null && negative.isNotEmpty()) {
            builder.setNegativeButton(negative) { dialog, which ->
                if (requestKey != null) {
                    val bundle = Bundle()
                    bundle.putInt(KEY_CHOICE, BUTTON_NEGATIVE)
                    parentFragmentManager.setFragmentResult(requestKey, bundle)
                }
            }
        }

        return builder.create()
    }

    companion object {
        const val KEY_CHOICE = "KEY_CHOICE"

        /**
         * These values equal DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL.
         */
        const val BUTTON_POSITIVE = -1
        const val BUTTON_NEUTRAL = -3
        const val BUTTON_NEGATIVE = -2

        const val ARG_REQUEST_KEY = "ARG_REQUEST_KEY"
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_MESSAGE = "ARG_MESSAGE"
        const val ARG_POSITIVE = "ARG_POSITIVE"
        const val ARG_NEUTRAL = "ARG_NEUTRAL"
        const val ARG_NEGATIVE = "ARG_NEGATIVE"
        const val ARG_CANCELABLE = "ARG_CANCELABLE"

        /**
         * getInt returns 0 when KEY_CHOICE is missing, and 0 matches none of the button constants.
         */
        fun getChoiceForBundle(bundle: Bundle): Int {
            return bundle.getInt(KEY_CHOICE)
        }

        /**
         * With no request key, pressing "OK" posts no result, so this form only shows information.
         */
        fun newInstance(title: String?, message: String?): AlertDialogFragment {
            return newInstance(null, title, message, "OK", null, null)
        }

        fun newInstance(requestKey: String, title: String?, message: String?): AlertDialogFragment {
            return newInstance(requestKey, title, message, "OK", null, null)
        }

        fun newInstance(requestKey: String?, title: String?, message: String?, positive: String?, neutral: String?, negative: String?): AlertDialogFragment {
            // The dialog defaults to cancelable here.
            return newInstance(requestKey, title, message, positive, neutral, negative, true)
        }

        fun newInstance(requestKey: String?, title: String?, message: String?, positive: String?, neutral: String?, negative: String?, cancelable: Boolean): AlertDialogFragment {
            val fragment = AlertDialogFragment()

            val args = Bundle()
            // A null stored here reads back as null in onCreateDialog, where it counts the same as
            // an empty string.
            args.putString(ARG_REQUEST_KEY, requestKey)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putString(ARG_POSITIVE, positive)
            args.putString(ARG_NEUTRAL, neutral)
            args.putString(ARG_NEGATIVE, negative)
            args.putBoolean(ARG_CANCELABLE, cancelable)
            fragment.arguments = args

            return fragment
        }
    }
}
