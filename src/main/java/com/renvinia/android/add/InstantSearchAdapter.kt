package com.renvinia.android.add

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.search.InstantSearchResult
import com.renvinia.android.search.InstantSearchResultSet

/**
 * The list of suggestions that InstantSearchHelper shows under a search bar, a row a result of the
 * current result set. A tap on a row hands its result to onResultSelected.
 */
abstract class InstantSearchAdapter<out R : InstantSearchResult, VH : RecyclerView.ViewHolder>(
    private val onResultSelected: (R) -> Unit,
) : RecyclerView.Adapter<VH>() {

    var instantSearchResultSet: InstantSearchResultSet? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = instantSearchResultSet?.instantSearchResults?.size ?: 0

    /**
     * The subclass's manager makes every result, so each one is of its type.
     */
    @Suppress("UNCHECKED_CAST")
    fun getResult(position: Int): R = instantSearchResultSet!!.instantSearchResults[position] as R

    /**
     * Subclasses call this on each row they create.
     */
    protected fun listenForTaps(holder: VH) {
        holder.itemView.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION && position < itemCount) onResultSelected(getResult(position))
        }
    }
}
