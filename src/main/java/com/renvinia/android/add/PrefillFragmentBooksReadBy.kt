/*
 * Waits 50 milliseconds and then sets the read event field's reader to the picked item's display
 * name.
 */
package com.renvinia.android.add

import com.renvinia.android.lookupitempicker.ILookupItem

import kotlinx.coroutines.delay

suspend fun setReadByDelayed(books: PrefillFragmentBooks, item: ILookupItem) {
	delay(50)
	val event: PrefillFieldReadEvent = books.readEventEdit
	event.readBy = item.displayName
}
