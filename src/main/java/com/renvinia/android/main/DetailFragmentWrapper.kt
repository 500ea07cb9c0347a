/*
 * Hosts a CollectibleDetailFragmentBooks as a child fragment under a toolbar whose navigation
 * button calls listener.backButtonPushed(). Setting collectible passes it to the child as a
 * one-item partial-result list and updates the backdrop from its cover path. detailFragmentBooks
 * is assigned only in onViewCreated, so a non-null collectible must not be set before then,
 * because updateContent would read the uninitialised lateinit.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.renvinia.R
import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.fragment.CollectibleDetailFragmentBooks
import com.renvinia.android.fragment.RoboORMSherlockFragment

class DetailFragmentWrapper : RoboORMSherlockFragment() {

    private lateinit var detailFragmentBooks: CollectibleDetailFragmentBooks

    private var toolbar: Toolbar? = null
    var listener: Listener? = null

    /**
     * Every assignment calls updateContent. Assigning null stores null but leaves the child
     * showing its previous item.
     */
    var collectible: PartialResultBooks? = null
        set(collectible) {
            field = collectible
            updateContent()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.update_report_details_wrapper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        this.toolbar = toolbar

        toolbar.setNavigationOnClickListener {
            listener?.backButtonPushed()
        }

        // After recreation the child fragment manager restores the tagged child, so it is reused
        // here; adding a new one each time would stack several detail fragments.
        if (childFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAILS) == null) {
            val newFragment = CollectibleDetailFragmentBooks()
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.root_framelayout, newFragment, FRAGMENT_TAG_DETAILS)
            fragmentTransaction.commit()

            // Runs the add at once, so the child is in place before limitedMode is set and before
            // any later updateContent call.
            childFragmentManager.executePendingTransactions()

            this.detailFragmentBooks = newFragment
        } else {
            this.detailFragmentBooks = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAILS) as CollectibleDetailFragmentBooks
        }

        detailFragmentBooks.limitedMode = true
    }

    fun updateContent() {
        val collectible = this.collectible
        if (collectible != null) {
            // Index 0 picks the only entry in the one-item list.
            detailFragmentBooks.setPartialResults(listOf<PartialResult>(collectible), 0)
            detailFragmentBooks.updateBackDrop(collectible.displayCoverPath)
        }
    }

    interface Listener {
        fun backButtonPushed()
    }

    companion object {

        private val FRAGMENT_TAG_DETAILS = "FRAGMENT_TAG_DETAILS"
    }

}
