package com.renvinia.android

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows the dialog without throwing when the manager has already saved its state (for example
 * when a reply arrives after the screen was left): the dialog is then added allowing state loss.
 */
fun DialogFragment.showSafely(fragmentManager: FragmentManager, tag: String? = null) {
    if (fragmentManager.isStateSaved) {
        fragmentManager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    } else {
        show(fragmentManager, tag)
    }
}
