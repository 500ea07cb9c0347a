/*
 * Passes the item returned by the lookup item picker activity straight to the books prefill
 * fragment's onLookUpItemPicked handler.
 */
package com.renvinia.android.add

import androidx.activity.result.ActivityResultCallback

import com.renvinia.android.lookupitempicker.ILookupItem

class PrefillFragmentBooksLookupCallback(private val books: PrefillFragmentBooks) : ActivityResultCallback<ILookupItem> {
	override fun onActivityResult(result: ILookupItem) {
		books.onLookUpItemPicked(result)
	}
}
