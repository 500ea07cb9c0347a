/*
 * Shows a dialog listing every sub-collection so the user can choose where the contents of the
 * collection being removed should go. The caller sets collectionHashToRemove and listener before
 * showing it. onCreate resolves that hash against the database list, and onStart wires the views
 * and a fresh adapter. A tap on any other row runs mergeWith, which repoints the
 * current-collection preference if needed, merges in the database, dismisses the dialog and then
 * notifies the listener. The row for the collection being removed carries a check icon and ignores
 * taps.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.SubCollectionBase
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.util.Prefs
import com.renvinia.android.view.DividerItemDecoration
import com.google.inject.Inject

open class MoveCollectionFragment : OptionalFullscreenDialogFragment() {

	interface MoveCollectionFragmentListener {
		fun didMergeCollections(moveCollectionFragment: MoveCollectionFragment)
	}

	/**
	 * Read once in onCreate; a hash that matches no collection leaves collectionToRemove null, so
	 * no row gets the check icon.
	 */
	var collectionHashToRemove: String? = null // must be set by user of this class
	var listener: MoveCollectionFragmentListener? = null // must be set by user of this class

	@Inject
	private var database: Database? = null

	@Inject
	private var prefs: Prefs? = null

	private var allCollections: List<SubCollectionBase>? = null
	private var collectionToRemove: SubCollectionBase? = null

	private var recyclerView: RecyclerView? = null
	private var topTextView: TextView? = null
	private var cancelButton: Button? = null

	// Fragment overrides ---------------------------------------------------------------------------------------------------------------------
	override fun onCreate(savedInstanceState: Bundle?) {
		// Dependencies are copied from the application instance first so the database is ready for
		// the lookup below.
		CLZApplication.getInstance().let { database = it.database; prefs = it.prefs }
		super.onCreate(savedInstanceState)

		allCollections = database?.subCollections
		// Matching is by hash, and the first match wins.
		collectionToRemove = allCollections?.firstOrNull { it.hash == collectionHashToRemove }
	}

	override fun desiredDialogWidthDP(): Int {
		return 540
	}

	override fun desiredDialogHeightDP(): Int {
		return WindowManager.LayoutParams.WRAP_CONTENT
	}

	override fun windowTitle(): String {
		return "Move"
	}

	override fun getLayoutResourceID(): Int {
		return R.layout.fragment_collection_move
	}

	override fun onStart() {
		super.onStart()

		recyclerView = getViewForID(R.id.recyclerview) as RecyclerView?
		topTextView = getViewForID(android.R.id.text1) as TextView?
		cancelButton = getViewForID(R.id.cancelButton) as Button?

		topTextView?.text = "Pick a collection to move the contents of '" + collectionToRemove?.displayName + "' to:"

		context?.let {
			recyclerView?.layoutManager = LinearLayoutManager(it)
			// onStart can run again on the same view, so the divider is added only when none is
			// attached yet; otherwise dividers would stack up.
			if (recyclerView?.itemDecorationCount == 0) {
				recyclerView?.addItemDecoration(DividerItemDecoration(it, 1, 2))
			}
		}

		// Each onStart builds a new adapter over allCollections, which is loaded only once, in
		// onCreate.
		recyclerView?.adapter = MyAdapter()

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

	private fun mergeWith(mergeWithSubCollection: SubCollectionBase) {

		// don't keep the removed collection as the current one
		if (prefs?.currentCollectionHash == collectionToRemove?.hash) {
			prefs?.currentCollectionHash = mergeWithSubCollection.hash
		}

		// move all items from old collection to new collection
		database?.mergeSubCollections(collectionToRemove, mergeWithSubCollection)

		// dismiss the Move Collection dialog
		dismiss()

		// inform our listener we merged two collections
		listener?.didMergeCollections(this)
	}

	private inner class MyAdapter : RecyclerView.Adapter<MyViewHolder>() {
		override fun getItemCount(): Int {
			return allCollections?.size ?: 0
		}

		override fun onBindViewHolder(viewHolder: MyViewHolder, i: Int) {
			val subcollection = allCollections?.get(i) ?: return

			// Resource 0 clears any icon left on a recycled row, so only the collection being
			// removed shows the check.
			val iconRes = if (subcollection == collectionToRemove) R.drawable.ic_done else 0
			viewHolder.iconView?.setImageResource(iconRes)
			viewHolder.textView?.text = subcollection.displayName ?: ""

			viewHolder.itemView.setOnClickListener {
				// Equality is checked against the object found in onCreate, so tapping that
				// collection's own row does nothing.
				if (subcollection != collectionToRemove) {
					mergeWith(subcollection)
				}
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, i: Int): MyViewHolder {
			val inflater = LayoutInflater.from(parent.context)
			val view = inflater.inflate(R.layout.clz_simple_list_item_1_with_icon, parent, false)
			return MyViewHolder(view)
		}
	}

	private inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		internal var textView: TextView? = null
		internal var iconView: ImageView? = null

		/**
		 * Either view is null if the row layout lacks that ID, and binding tolerates this through
		 * safe calls.
		 */
		init {
			textView = itemView.findViewById<TextView>(android.R.id.text1)
			iconView = itemView.findViewById<ImageView>(android.R.id.icon)
		}
	}
}
