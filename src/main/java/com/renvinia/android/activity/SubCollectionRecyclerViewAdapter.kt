/*
 * Binds the activity's sub-collection list to a RecyclerView of collection cells. The list and the
 * current collection hash are read from the activity each time a row is bound. Each row shows an
 * optional icon and the display name. A row is styled as selected when its hash matches the saved
 * current collection hash, and taps are reported back to the activity.
 */
package com.renvinia.android.activity

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.util.ResourceHelper

internal class SubCollectionRecyclerViewAdapter(private val activity: MainLayoutActivity) : RecyclerView.Adapter<MainLayoutActivity.CollectionViewHolder>() {

    /**
     * The count is read live from the activity's list, so the adapter has to be notified whenever
     * that list changes.
     */
    override fun getItemCount(): Int {
        return activity.subCollections.size
    }

    override fun onBindViewHolder(myViewHolder: MainLayoutActivity.CollectionViewHolder, position: Int) {

        val context = myViewHolder.itemView.context
        val subCollection = activity.subCollections[position]
        val iconResID = subCollection.collectionPickerIconResId
        // A resource ID of zero or below means no icon, and GONE lets the name take the freed
        // space.
        if (iconResID > 0) {
            myViewHolder.collectionIconImageView.visibility = View.VISIBLE
            myViewHolder.collectionIconImageView.setImageResource(iconResID)
        } else {
            myViewHolder.collectionIconImageView.visibility = View.GONE
        }

        myViewHolder.collectionNameTextView.text = subCollection.displayName
        val collectionHash = subCollection.hash
        // Highlight the currently selected collection
        if (collectionHash == activity.prefs.currentCollectionHash) {
            myViewHolder.itemView.setBackgroundResource(R.drawable.background_collections_tab_selected)
            val color = ResourceHelper.getColorForAttr(context, R.attr.themedCollectionsTabTextColorSelected)
            myViewHolder.collectionNameTextView.setTextColor(color)
            myViewHolder.collectionNameTextView.typeface = Typeface.DEFAULT_BOLD
            myViewHolder.collectionIconImageView.imageTintList = ColorStateList.valueOf(color)
        } else {
            // Each branch sets background, text color, typeface and tint, so a recycled view never
            // keeps another row's styling.
            myViewHolder.itemView.setBackgroundResource(R.drawable.background_collections_tab)
            val color = ResourceHelper.getColorForAttr(context, R.attr.themedCollectionsTabTextColor)
            myViewHolder.collectionNameTextView.setTextColor(color)
            myViewHolder.collectionNameTextView.typeface = Typeface.DEFAULT
            myViewHolder.collectionIconImageView.imageTintList = ColorStateList.valueOf(color)
        }

        // The listener captures the sub-collection bound at this position and is replaced on every
        // rebind.
        myViewHolder.itemView.setOnClickListener { activity.didSelectSubCollection(subCollection) }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MainLayoutActivity.CollectionViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.main_collection_cell, viewGroup, false)
        // CollectionViewHolder is an inner class of the activity, so it is constructed through the
        // activity instance.
        return activity.CollectionViewHolder(view)
    }
}
