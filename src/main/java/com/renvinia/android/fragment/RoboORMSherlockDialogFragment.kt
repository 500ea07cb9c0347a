package com.renvinia.android.fragment

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialog fragments. The dismiss listener is told each time the dialog closes.
 */
abstract class RoboORMSherlockDialogFragment : DialogFragment() {

    fun interface OnDismissListener {
        fun dialogDidDismiss(frag: RoboORMSherlockDialogFragment)
    }

    private var onDismissListener: OnDismissListener? = null

    fun setOnDismissListener(listener: OnDismissListener?) {
        onDismissListener = listener
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.dialogDidDismiss(this)
    }
}
