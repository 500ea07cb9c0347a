/*
 * Read-event field labelled "Read History". On save, it updates the book's read events.
 */
package com.renvinia.android.edit

import android.content.Context
import android.view.ViewGroup
import com.renvinia.android.entity.Book

class ReadHistoryField(context: Context, layoutParent: ViewGroup?) :
    EMEditReadEventView<Book>(
        context,
        "Read History",
        layoutParent
    ) {

    override fun saveToCollectible(collectible: Book) {
        // The local copy lets the null check smart-cast the property.
        val readEvent = readEvent
        if (readEvent != null) {
            // A set event is added to the book's read events; nothing is cleared first.
            collectible.addReadEvents(listOf(readEvent))
        } else {
            collectible.clearReadEvents()
        }
    }
}
