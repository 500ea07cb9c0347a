/*
 * RecyclerView adapter that shows the fragment's collections as rows to move items into. It reads
 * fragment.collections on every call, so the row count follows that list, and a null list gives
 * zero rows. Each row marks the source collection and shows its name and the number of
 * collectibles in it across all statuses. It shows an icon only when the fragment returns a
 * nonzero resource id. Tapping a row calls moveToCollection with that collection.
 */
package com.renvinia.android.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.renvinia.R
import com.renvinia.android.database.DatabaseFilter
import com.renvinia.android.enums.CollectionStatus

class MoveToAnotherCollectionFragmentAdapter(private val fragment: MoveToAnotherCollectionFragment) : RecyclerView.Adapter<MoveToAnotherCollectionFragment.MyViewHolder>() {

    override fun getItemCount(): Int {
        return fragment.collections?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoveToAnotherCollectionFragment.MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cell = inflater.inflate(R.layout.fragment_move_to_another_collection_cell, parent, false)
        return fragment.MyViewHolder(cell!!)
    }

    override fun onBindViewHolder(holder: MoveToAnotherCollectionFragment.MyViewHolder, position: Int) {
        fragment.collections?.get(position)?.let { collection ->

            if (collection.getHash() == fragment.sourceCollectionHash) {
                // Both branches set visibility because holders are recycled. INVISIBLE keeps the
                // marker's space, so the row layout stays the same.
                holder.iconView.visibility = View.VISIBLE
            } else {
                holder.iconView.visibility = View.INVISIBLE
            }

            // A null displayName shows as empty text.
            holder.textView.text = collection.displayName ?: ""
            holder.itemView.setOnClickListener {
                fragment.moveToCollection(collection)
            }

            // The count comes from a database query run on each bind. It covers every
            // CollectionStatus and is limited to this collection's hash.
            val count = fragment.database.helper.countCollectibles(DatabaseFilter(
                CollectionStatus.allStatuses(), "", collection.getHash()!!, null))

            holder.countTextView.text = count.toString()

            val collectionIconResId = fragment.getCollectionIconResIdForCollection(collection)
            // A resource id of 0 means no icon. GONE then drops the icon's space, and the book
            // variant always takes this path.
            if (collectionIconResId != 0) {
                holder.collectionIconImageView.setImageResource(collectionIconResId)
                holder.collectionIconImageView.visibility = View.VISIBLE
            }
            else {
                holder.collectionIconImageView.visibility = View.GONE
            }

        }
    }
}
