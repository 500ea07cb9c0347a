/*
 * Looks up the listing URL for the first selected collectible and opens it in a viewer, or shows
 * the error message in a dialog.
 */
package com.renvinia.android.activity

import android.content.Intent
import android.net.Uri
import com.renvinia.android.NetworkResult
import com.renvinia.android.fragment.ThreeButtonDialogFragment
import com.renvinia.android.showSafely
import gnu.trove.list.array.TIntArrayList

internal suspend fun MainLayoutActivity.openEbayListing(impl: MainLayoutActivity.SelectionMenuListenerImpl) {
	val selectedCollectibles = impl.selectedCollectibles as TIntArrayList
	// Only the first selection is used, so at least one collectible must be selected.
	val collectibleId = selectedCollectibles.get(0)

	when (val networkResult = getEbayUrlForCollectibleId(collectibleId)) {
		is NetworkResult.Success<*> -> {
			// A Success here must carry a String URL, or the cast throws.
			val ebayUrlString = networkResult.data as String
			val viewEbayUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(ebayUrlString))
			startActivity(viewEbayUrlIntent)
		}
		is NetworkResult.Error -> {
			ThreeButtonDialogFragment.newInstance("Error", networkResult.message)
				.showSafely(supportFragmentManager)
		}
	}
}
