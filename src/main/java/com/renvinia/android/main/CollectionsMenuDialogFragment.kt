/*
 * Builds the body of a dialog that lists sub-collections, one inflated cell each, in list order.
 * The cell whose hash equals currentCollectionHash is checked and activated. A click on a cell or
 * on the manage row is passed to listener. subCollections and currentCollectionHash are lateinit,
 * so both must be set before getContent runs, or reading them throws
 * UninitializedPropertyAccessException.
 */
package com.renvinia.android.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.R
import com.renvinia.android.entity.SubCollectionBase

class CollectionsMenuDialogFragment : CustomContentDialogFragment() {

    var listener: Listener? = null
    lateinit var subCollections: List<SubCollectionBase>
    /**
     * Matched against each sub-collection's hash. If nothing matches, no cell is checked; if
     * several entries share the hash, each of them is checked.
     */
    lateinit var currentCollectionHash: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun getContent(context: Context, container: ViewGroup?): ViewGroup {
        val layoutInflater = LayoutInflater.from(context)
        val rootView = LayoutInflater.from(context).inflate(R.layout.main_collections_dialog_content, container, false) as ViewGroup

        val cellContainerView = rootView.findViewById<LinearLayout>(R.id.cellContainer)!!

        for (subCollection in subCollections) {
            // Inflated with attachToRoot false so the view comes back as the cell itself, which is
            // then added explicitly in order.
            val collectionRegionView = layoutInflater.inflate(R.layout.main_collections_dialog_cell, cellContainerView, false)
            val checkMarkImageView = collectionRegionView.findViewById<ImageView>(R.id.checkMarkImageView)!!
            val titleTextView = collectionRegionView.findViewById<TextView>(R.id.titleTextView)!!

            titleTextView.text = subCollection.displayName

            if (subCollection.hash == currentCollectionHash) {
                checkMarkImageView.visibility = View.VISIBLE
                // The activated state lets state-based drawables in the cell show the current
                // collection alongside the check mark.
                collectionRegionView.isActivated = true
            } else {
                checkMarkImageView.visibility = View.INVISIBLE
                collectionRegionView.isActivated = false
            }

            // The lambda captures this iteration's subCollection, so each cell reports its own
            // entry.
            collectionRegionView.setOnClickListener { listener?.didSelectSubCollection(this@CollectionsMenuDialogFragment, subCollection) }

            cellContainerView.addView(collectionRegionView)
        }

        val manageCollectionsLayout = rootView.findViewById<ViewGroup>(R.id.manageCollectionsLayout)!!
        manageCollectionsLayout.setOnClickListener { listener?.didSelectManageCollections(this@CollectionsMenuDialogFragment) }

        return rootView
    }

    interface Listener {
        fun didSelectSubCollection(popupFragment: CollectionsMenuDialogFragment, subCollection: SubCollectionBase)
        fun didSelectManageCollections(popupFragment: CollectionsMenuDialogFragment)
    }
}
