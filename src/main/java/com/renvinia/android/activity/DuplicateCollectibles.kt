/*
 * Checks the licence before duplicating: an expired or trial-eligible licence shows a purchase or
 * trial screen, and free mode is capped; otherwise a work fragment duplicates the pending
 * collectibles.
 */
package com.renvinia.android.activity

import com.renvinia.android.iap.License
import gnu.trove.list.array.TIntArrayList

suspend fun MainLayoutActivity.duplicateCollectibles(license: License, numToDuplicate: Int) {
	if (license.isExpired && !license.isGrandfathered) {
		showIAPScreen()
	} else if (license.isEligibleForPlayStoreTrial && !license.isInFreeMode && !license.isSubscribed && !license.isGrandfathered) {
		showTrialScreen()
	} else if (license.isInFreeMode && database.helper.getTotalNumberOfCollectibles() + numToDuplicate > appConstants.freeModeMaxCollectibles) {
		// free mode would exceed its collectible limit
		showIAPScreen()
	} else if (numToDuplicate > 0) {
		val fragment = getNewDuplicateWorkFragment(duplicateWorkFragmentListener)

		val fm = supportFragmentManager
		val transaction = fm.beginTransaction()
		transaction.add(fragment, "FRAGMENT_TAG_DUPLICATE")
		transaction.commit()

		fragment.duplicate(collectiblesToDuplicate)
	}

	// This runs after every branch, so the pending list is cleared even when nothing was
	// duplicated.
	collectiblesToDuplicate = TIntArrayList(0, 0)
}
