/*
 * Wraps one of five no-argument fragment handlers as a Runnable, with classId fixed at
 * construction deciding which one run calls.
 */
package com.renvinia.android.fragment

// Runs the fragment task selected by classId.
class CloudSyncFragmentLambda5(private val fragment: CloudSyncFragment, private val classId: Int) : Runnable {
    override fun run() {
        when (classId) {
            0 -> CloudSyncFragment.`$r8$lambda$trWBYAYTb_9XPT6D3WLbOF0hkQM`(fragment)
            1 -> CloudSyncFragment.`$r8$lambda$1m1eej8laYTlpLnPk9k3JYxxKEI`(fragment)
            2 -> CloudSyncFragment.`$r8$lambda$UXRlQBJJGk2J2Y1Kp2iEZFsqhQQ`(fragment)
            3 -> CloudSyncFragment.`$r8$lambda$J9Frx_koF9wo4Haa4O4XgWQH_go`(fragment)
            else -> CloudSyncFragmentSyncServiceListener.`$r8$lambda$qUz2ZL6cetN1JnhkYqgk_HTelrQ`(fragment)
        }
    }
}
