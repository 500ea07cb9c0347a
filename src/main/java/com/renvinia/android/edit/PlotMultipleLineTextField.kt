/*
 * A multi-line text field labelled Plot whose save step copies its text through setPlot.
 */
package com.renvinia.android.edit

import android.content.Context

import com.renvinia.android.entity.Book

class PlotMultipleLineTextField(context: Context) : EMEditMultipleLineTextField<Book>(context, "Plot") {

    override fun saveToCollectible(book: Book) {
        book.setPlot(value)
    }

}
