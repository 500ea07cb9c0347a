/*
 * Runs refreshButtons when myType is 0, and refreshFolder for any other value.
 */
package com.renvinia.android.activity

class TabletLayoutManagerRefresh(
	private val mTabletLayoutManager: MainLayoutActivity.TabletLayoutManager,
	private val myType: Int
) : Runnable {

	override fun run() {
		when (myType) {
			0 -> mTabletLayoutManager.refreshButtons()
			else -> mTabletLayoutManager.refreshFolder()
		}
	}
}
