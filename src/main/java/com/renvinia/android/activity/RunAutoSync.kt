/*
 * Exposes the activity's auto-sync as a suspending extension that awaits tryAutoSync.
 */
package com.renvinia.android.activity

internal suspend fun MainLayoutActivity.runAutoSync() {
    tryAutoSync()
}
