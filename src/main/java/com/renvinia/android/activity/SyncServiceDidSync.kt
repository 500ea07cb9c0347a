/*
 * After a sync, refreshes the layout manager's floating action buttons.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.syncServiceDidSync() {
    layoutManager.updateFloatingActionButtons()
}
