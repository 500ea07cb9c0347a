/*
 * Lets a suspend caller trigger updateActionButtons on a TabletLayoutManager.
 */
package com.renvinia.android.activity

private suspend fun MainLayoutActivity.TabletLayoutManager.runUpdateActionButtons() {
	updateActionButtons()
}
