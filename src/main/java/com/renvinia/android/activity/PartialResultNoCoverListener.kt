/*
 * When the list fragment reports a loaded partial result with no cover, asks the application's
 * lazy cover loader to prioritize that result's id.
 */
package com.renvinia.android.activity

import com.renvinia.android.CLZApplication
import com.renvinia.android.database.PartialResult
import com.renvinia.android.fragment.CollectibleListFragment

class PartialResultNoCoverListener : CollectibleListFragment.PartialResultLoadNoCoverListener {
	override fun partialResultHasNoCover(partialResult: PartialResult) {
		CLZApplication.getInstance().lazyCoverLoader.prioritize(partialResult.id)
	}
}
