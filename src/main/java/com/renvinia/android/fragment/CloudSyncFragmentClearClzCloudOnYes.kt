/*
 * Clears the cloud, logs the outcome, then in both cases leaves the sync UI, drops cached sync
 * state and reloads it.
 */
package com.renvinia.android.fragment

internal suspend fun CloudSyncFragment.clearClzCloudOnYes() {
    val item = doClearClzCloud()
    if (item.isError) {
        addToLog("Error while clearing CLZ Cloud: " + item.responseMessage)
    } else {
        addToLog("CLZ Cloud cleared.")
    }
    exitSyncUI()
    lastSyncStateData = null
    tryAndGetSyncState()
}
