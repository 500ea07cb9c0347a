/*
 * Suspending hook that reloads sync state through tryAndGetSyncState.
 */
package com.renvinia.android.fragment

internal suspend fun CloudSyncFragment.restoreSyncStateOnConnected() {
    tryAndGetSyncState()
}
