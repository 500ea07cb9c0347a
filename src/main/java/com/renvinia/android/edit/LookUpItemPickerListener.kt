package com.renvinia.android.edit

import com.renvinia.android.fragment.RoboORMSherlockDialogFragment

/**
 * Implemented by the screens that host look-up item fields: shows a dialog the fields ask for.
 */
interface LookUpItemPickerListener {
	fun popUpFragment(fragment: RoboORMSherlockDialogFragment, tag: String)
}
