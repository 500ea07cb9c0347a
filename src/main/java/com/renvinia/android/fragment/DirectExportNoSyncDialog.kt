/*
 * Decides whether to show a three-button warning and builds it. Its listener either opens a manual
 * page, stores a don't-show flag in shared preferences, or just closes the dialog.
 */
package com.renvinia.android.fragment

import android.content.Intent
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import com.renvinia.android.CLZApplication
import com.renvinia.android.showSafely
import com.renvinia.android.util.Prefs

/**
 * Warns that changes made on this device do not reach the desktop database while the collection
 * is not synced through the cloud. Shown until the user picks "Don't show again".
 */
class DirectExportNoSyncDialog {

    fun showIfNessecary(activity: FragmentActivity, tag: String, prefs: Prefs) {
        val fragmentManager = activity.supportFragmentManager
        // Each check returns early. Saved state would block a fragment transaction, an existing
        // fragment under the tag means the dialog is already showing, and a stored flag means the
        // user opted out.
        if (fragmentManager.isStateSaved) return
        if (fragmentManager.findFragmentByTag(tag) != null) return
        // A collection that was ever synced is not a direct-export-only collection.
        if (prefs.getLastSyncDate() != null) return
        if (prefs.mSharedPreferences.getBoolean(PREF_KEY_DONT_SHOW_AGAIN, false)) return

        val dialog = ThreeButtonDialogFragment.newInstance(
            "Changes are not synced",
            "Changes you make on this device are not sent back to your desktop database without syncing. A new export from the desktop will overwrite them.",
            "Learn more",
            "Don't show again",
            "OK",
            object : ThreeButtonDialogFragment.OnButtonClickListener {
                override fun onPositiveButtonClicked(threeButtonDialogFragment: ThreeButtonDialogFragment) {
                    // Opens the URI from the app constants through ACTION_VIEW. Once the fragment
                    // is detached its activity is null, so nothing starts.
                    val uri = CLZApplication.instance.appConstants.manualWarningDirectExportNoSyncURL
                    threeButtonDialogFragment.activity?.startActivity(Intent(Intent.ACTION_VIEW, uri))
                }

                override fun onNeutralButtonClicked(threeButtonDialogFragment: ThreeButtonDialogFragment) {
                    // Writes the flag that the check above reads, so every later call returns
                    // before building the dialog.
                    prefs.mSharedPreferences.edit { putBoolean(PREF_KEY_DONT_SHOW_AGAIN, true) }
                }

                override fun onNegativeButtonClicked(threeButtonDialogFragment: ThreeButtonDialogFragment) {
                }
            }
        )
        dialog.showSafely(fragmentManager, tag)
    }

    companion object {
        private const val PREF_KEY_DONT_SHOW_AGAIN = "PREF_KEY_DIRECT_EXPORT_NO_SYNC_DONT_SHOW_AGAIN"
    }
}
