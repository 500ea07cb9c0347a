/*
 * Clears the cloud data; errors open a dialog unless fragment state is already saved, while
 * success flags an immediate sync, drops cached sync state and reloads it.
 */
package com.renvinia.android.fragment

internal suspend fun CloudSyncFragment.clearCloudForDifferentAccount() {
    val item = doClearClzCloud()
    if (item.isError) {
        if (childFragmentManager.isStateSaved) {
            return
        }
        ThreeButtonDialogFragment.newInstance("Error", item.responseMessage).show(childFragmentManager)
    } else {
        mShouldSyncImmediately = true
        lastSyncStateData = null
        tryAndGetSyncState()
    }
}
