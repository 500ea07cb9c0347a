/*
 * Fills each book suggestion row: the base adapter supplies the result for a position and the tap
 * handling, and this class only inflates the platform two-line list item and copies title and
 * author into its two text views.
 */
package com.renvinia.android.add

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.search.InstantSearchResultBooks

/**
 * Book suggestions, each row the title above the author.
 */
class InstantSearchAdapterBooks(onResultSelected: (InstantSearchResultBooks) -> Unit) :
    InstantSearchAdapter<InstantSearchResultBooks, InstantSearchAdapterBooks.RowHolder>(onResultSelected) {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)!!
        val author: TextView = view.findViewById(android.R.id.text2)!!
    }

    /**
     * The tap listener is attached once per created holder, not on every bind, because it reads
     * the holder's current position only when the tap happens.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))
            .also { listenForTaps(it) }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val result = getResult(position)
        holder.title.text = result.title
        holder.author.text = result.author
    }
}
