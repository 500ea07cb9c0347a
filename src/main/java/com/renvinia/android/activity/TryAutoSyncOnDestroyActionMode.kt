/*
 * Attempts an automatic sync once action mode has been closed.
 */
package com.renvinia.android.activity

suspend fun MainLayoutActivity.tryAutoSyncOnDestroyActionMode() {
	tryAutoSync()
}
