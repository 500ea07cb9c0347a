/*
 * Holds the views of one inflated statistics_book_cell row so the adapter can bind them without
 * repeated lookups. Each lookup runs once per holder, and the !! throws at construction if the
 * layout lacks an id.
 */
package com.renvinia.android.statistics

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.javamobile.android.books.R

internal class BookViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val numberTextView = view.findViewById<TextView>(R.id.index)!!
    val coverImageView = view.findViewById<ImageView>(R.id.image)!!
    val titleTextView = view.findViewById<TextView>(R.id.title)!!
    val authorTextView = view.findViewById<TextView>(R.id.author)!!
    val barcodeContainer = view.findViewById<LinearLayout>(R.id.barcodeContainer)!!
    val barcodeTextView = view.findViewById<TextView>(R.id.barcode)!!
}
