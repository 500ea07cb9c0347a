/*
 * Adapts a window-insets callback that takes the view, the insets and the initial padding into a
 * call to one of two fragment handlers, and returns that handler's result.
 */
package com.renvinia.android.fragment

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.renvinia.android.util.InitialPadding

// Applies window insets through the handler of the fragment selected by classId.
class CloudSyncFragmentLambda3(private val fragment: RoboORMSherlockFragment, private val classId: Int) : Function3<View, WindowInsetsCompat, InitialPadding, Any?> {
    override fun invoke(view: View, windowInsets: WindowInsetsCompat, initialPadding: InitialPadding): Any? {
        return when (classId) {
            // A classId of 0 needs a CloudSyncFragment and any other value needs a
            // FolderItemFragment, or the cast throws ClassCastException.
            0 -> CloudSyncFragment.`$r8$lambda$wjAAH_8iuk5U3lcruKsAnSGIDdw`(fragment as CloudSyncFragment, view, windowInsets, initialPadding)
            else -> FolderItemFragment.`$r8$lambda$39s_qm7v4_DIA0rZduI6DjZlo20`(fragment as FolderItemFragment, view, windowInsets, initialPadding)
        }
    }
}
