package com.renvinia.android.fragment

import android.view.View

// Dispatches a click to the fragment handler selected by classId.
class CloudSyncFragmentLambda1(private val fragment: CloudSyncFragment, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            // Only classId 0 selects the first handler; every other value falls through to the
            // second.
            0 -> CloudSyncFragment.`$r8$lambda$6POCokG5tP4QR0Ce9CAbdMqjNXw`(fragment, view)
            else -> CloudSyncFragment.`$r8$lambda$Jkrj3Pof0nxt0RivcG9TB51hTh8`(fragment, view)
        }
    }
}
