/*
 * Base dialog for removing a sub-collection: the user either deletes it with its items or opens a
 * move dialog to merge them into another collection. Callers set collectionToRemove and
 * allCollections, and optionally listener and collectibleNamePlural, before showing it. Subclasses
 * supply the move dialog and may hide the move option. The move dialog is a child fragment under a
 * fixed tag, and onCreate reattaches mergeListener to it because a recreated child has lost its
 * listener field. When a merge finishes, mergeListener reports to this dialog's listener and also
 * dismisses this dialog.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.renvinia.R
import com.renvinia.android.AppConstants
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.util.Prefs
import com.google.inject.Inject

abstract class RemoveCollectionFragment : OptionalFullscreenDialogFragment() {

	var collectionToRemove: SubCollectionBase? = null // must be set by user of this class

	/**
	 * Supplied by the caller; onStart subtracts collectionToRemove from it.
	 */
	var allCollections: List<SubCollectionBase>? = null

	var listener: Listener? = null

	/**
	 * Takes precedence over the app-wide plural name; either one is lowercased, and "items" is
	 * used when both are null.
	 */
	var collectibleNamePlural: String? = null

	/**
	 * Shared by onCreate and the move button, so both fresh and restored move dialogs report back
	 * to this fragment.
	 */
	private val mergeListener = object : MoveCollectionFragment.MoveCollectionFragmentListener {
		override fun didMergeCollections(moveCollectionFragment: MoveCollectionFragment) {
			listener?.removeCollectionFragmentDidMergeCollection(this@RemoveCollectionFragment)
			// aaand dismiss ourselves
			this@RemoveCollectionFragment.dismiss()
		}
	}

	@Inject
	private var database: Database? = null

	@Inject
	private var appConstants: AppConstants? = null

	@Inject
	private var prefs: Prefs? = null

	private var remainingCollections: List<SubCollectionBase>? = null

	private var boldTextView: TextView? = null
	private var secondTextView: TextView? = null
	private var removeAllButton: Button? = null
	private var moveButton: Button? = null
	private var cancelButton: Button? = null

	// Fragment overrides ---------------------------------------------------------------------------------------------------------------------
	override fun onCreate(savedInstanceState: Bundle?) {
		CLZApplication.getInstance().let { database = it.database; appConstants = it.appConstants; prefs = it.prefs }
		super.onCreate(savedInstanceState)

		// Finds a move dialog that survived recreation; on a first creation this is null and
		// nothing is attached.
		val moveCollectionFragment = childFragmentManager.findFragmentByTag(FRAGMENT_TAG_MOVE_COLLECTION) as? MoveCollectionFragment
		moveCollectionFragment?.listener = mergeListener
	}

	override fun desiredDialogWidthDP(): Int {
		return 540
	}

	override fun desiredDialogHeightDP(): Int {
		return WindowManager.LayoutParams.WRAP_CONTENT
	}

	override fun windowTitle(): String {
		return "Remove collection"
	}

	override fun getLayoutResourceID(): Int {
		return R.layout.fragment_collection_remove
	}

	override fun onStart() {
		super.onStart()

		boldTextView = getViewForID(android.R.id.text1) as TextView?
		secondTextView = getViewForID(android.R.id.text2) as TextView?
		removeAllButton = getViewForID(android.R.id.button1) as Button?
		moveButton = getViewForID(android.R.id.button2) as Button?
		cancelButton = getViewForID(R.id.cancelButton) as Button?

		val collectionName: String
		// Null and empty names both fall back to generic wording: a null name gives "You are about
		// to remove a collection.", while "Work" gives "'Work'".
		if (!collectionToRemove?.displayName.isNullOrEmpty())
			collectionName = "'${collectionToRemove?.displayName}'"
		else
			collectionName = "a collection"

		collectionToRemove?.let {
			// minus returns a new list without the first element equal to collectionToRemove, so
			// allCollections is left unchanged.
			remainingCollections = allCollections?.minus(it)
		}

		// Example: no override and an app-wide plural of "Books" gives "books".
		val collectiblePlural = (collectibleNamePlural ?: appConstants?.getCollectibleNamePlural())?.toLowerCase() ?: "items"
		boldTextView?.text = "You are about to remove " + collectionName + "."
		secondTextView?.text = "What would you like to do with the $collectiblePlural in this collection?"

		removeAllButton?.text = "Remove all $collectiblePlural"
		removeAllButton?.setOnClickListener {
			// If the stored hash matches no collection, prefsCollection is null, so removeCurrent
			// is true only when collectionToRemove's hash is also null.
			val prefsCollection = database?.getSubCollectionForHash(prefs?.currentCollectionHash)

			// keep a flag if we are removing the current active collection
			val removeCurrent = prefsCollection?.hash == collectionToRemove?.hash

			// do the remove
			database?.removeSubCollection(collectionToRemove)

			// if we removed the current collection we should also set another one
			if (removeCurrent) {
				val subCollections = database?.subCollections ?: listOf()
				if (subCollections.isNotEmpty()) {
					// we have more collections now, so choose first one as new current
					prefs?.currentCollectionHash = subCollections[0].hash
				} else {
					// there are no more collections, so create default one + set that one as current
					database?.insertDefaultSubCollection()?.hash?.let {hash ->
						prefs?.currentCollectionHash = hash
					}
				}
			}

			// A plain remove reports here, while a merge reports through
			// removeCollectionFragmentDidMergeCollection instead.
			listener?.removeCollectionFragmentDidRemoveCollection(this@RemoveCollectionFragment)
			dismiss()
		}

		// Subclasses hide the move path by overriding shouldShowMoveOption; the button then
		// becomes GONE and takes no layout space.
		moveButton?.visibility = if (shouldShowMoveOption()) View.VISIBLE else View.GONE
		moveButton?.setOnClickListener {
			// we show another dialog to let user choose to which collection it should move the items
			val moveCollectionFragment = getNewMoveCollectionFragment()
			moveCollectionFragment.listener = mergeListener
			moveCollectionFragment.collectionHashToRemove = collectionToRemove?.hash
			// The fixed tag lets onCreate find this child again after recreation.
			moveCollectionFragment.show(childFragmentManager, FRAGMENT_TAG_MOVE_COLLECTION)
		}

		cancelButton?.setOnClickListener {
			dismiss()
		}
	}

	override fun onBackPressed(): Boolean {
		return false // we do manual dismiss
	}

	override fun dismissOnTouchOutside(): Boolean {
		return false
	}

	abstract fun getNewMoveCollectionFragment() : MoveCollectionFragment

	open fun shouldShowMoveOption(): Boolean = true

	/**
	 * A remove-all reports through removeCollectionFragmentDidRemoveCollection, and a finished
	 * merge through removeCollectionFragmentDidMergeCollection.
	 */
	interface Listener {
		fun removeCollectionFragmentDidMergeCollection(fragment: RemoveCollectionFragment)
		fun removeCollectionFragmentDidRemoveCollection(fragment: RemoveCollectionFragment)
	}

	private companion object {
		const val FRAGMENT_TAG_MOVE_COLLECTION = "FRAGMENT_TAG_MOVE_COLLECTION"
	}
}
