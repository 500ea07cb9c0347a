package com.renvinia.android.activity

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ProgressBar
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment

/**
 * A plain spinner over the screen while something loads. It cannot be cancelled by the user;
 * whoever showed it dismisses it.
 */
class LoadingDialogFragment : RoboORMSherlockDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false

        val dialog = Dialog(requireContext())
        dialog.setContentView(ProgressBar(requireContext()))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    companion object {
        /**
         * A new fragment on each read.
         */
        val instance: LoadingDialogFragment
            get() = LoadingDialogFragment()
    }
}
