/*
 * Row holder for the value list. It looks up its child views once at construction.
 * getNewViewHolder inflates the row layout without attaching it to the parent, leaving attachment
 * to RecyclerView. bind fills the text fields and value icon, then loads the cover file through
 * Picasso or falls back to a placeholder.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.javamobile.android.books.R
import com.squareup.picasso.Picasso
import java.io.File
import java.util.Objects
import org.apache.commons.lang3.StringUtils

class BookValueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    
    /**
     * Each !! throws at construction if the inflated layout lacks that id.
     */
    val indexTextView: TextView = view.findViewById(R.id.indexTextView)!!
    val coverImageView: ImageView = view.findViewById(R.id.coverImageView)!!
    val titleTextView: TextView = view.findViewById(R.id.titleTextView)!!
    val authorTextView: TextView = view.findViewById(R.id.authorTextView)!!
    val isbnTextView: TextView = view.findViewById(R.id.isbnTextView)!!
    val valueImageView: ImageView = view.findViewById(R.id.valueImageView)!!
    val valueTextView: TextView = view.findViewById(R.id.valueTextView)!!

    companion object {
        fun getNewViewHolder(context: Context, parent: ViewGroup?) = BookValueViewHolder(
            Objects.requireNonNull(
                LayoutInflater.from(context)
                    .inflate(R.layout.statistics_book_value_cell, parent, false)
            )
        )
    }

    fun bind(
        index: Int,
        coverPath: String?,
        title: String?,
        author: String?,
        isbn: String?,
        bookValueString: String?,
        @DrawableRes leftImageResource: Int
    ) {
        // For example, index 3 displays as "3.".
        indexTextView.text = "$index."
        titleTextView.text = title
        authorTextView.text = author
        isbnTextView.text = isbn
        valueTextView.text = bookValueString
        valueImageView.setImageResource(leftImageResource)

        // isNotEmpty is false for both null and "", so either case falls through to the
        // placeholder.
        if (StringUtils.isNotEmpty(coverPath)) {
            val width = itemView.resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeWidth)
            val height = itemView.resources.getDimensionPixelSize(R.dimen.statisticsCoverSizeHeight)
            // Resizes the cover to the dimension-defined box and center-crops it to fill that box.
            // onlyScaleDown keeps images smaller than the box from being enlarged.
            Picasso.get()
                .load(File(coverPath))
                .resize(width, height)
                .centerCrop()
                .onlyScaleDown()
                .into(coverImageView)
        } else {
            // Loading the placeholder into the same ImageView replaces any cover left over from an
            // earlier binding of a recycled row.
            Picasso.get()
                .load(com.renvinia.R.drawable.cover_placeholder_thumb)
                .into(coverImageView)
        }
    }
}
