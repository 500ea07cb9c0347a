/*
 * Holds two pieces of state, the listener and the status to check, and otherwise fills in hooks of
 * OptionalFullscreenDialogFragment: layout, title, size, outside-touch and back behaviour.
 * bindViews puts a vertical list on the layout's recyclerView. It hands the adapter this fragment
 * itself rather than the status or the listener, so values set on the fragment before binding are
 * there for the adapter to use.
 */
package com.renvinia.android.main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.enums.CollectionStatus
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment

/**
 * Collection status picker: one row per status (ChangeCollectionStatusDialogFragmentAdapter), the
 * current one checked. A tap reports the status to the listener and closes the dialog.
 */
class ChangeCollectionStatusDialogFragment : OptionalFullscreenDialogFragment() {

  interface Listener {
    fun saveCollectionStatus(changeCollectionStatusDialogFragment: ChangeCollectionStatusDialogFragment, collectionStatus: CollectionStatus)
  }

  var listener: Listener? = null

  /** The status to check; null checks no row. */
  var currentCollectionStatus: CollectionStatus? = null

  /**
   * Every lookup uses !!, so a row layout missing any of these four ids throws a
   * NullPointerException as soon as the holder is built.
   */
  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(android.R.id.text1)!!
    val imageView: ImageView = itemView.findViewById(android.R.id.icon)!!
    val checkedImageView: ImageView = itemView.findViewById(R.id.checkedImageView)!!
    val collectionStatusView: View = itemView.findViewById(R.id.collectionStatusView)!!
  }

  override fun getLayoutResourceID(): Int = R.layout.fragment_change_collection_status

  /**
   * super runs first so the layout is in place before getViewForID looks up the list; a new
   * adapter is made on each call.
   */
  override fun bindViews() {
    super.bindViews()
    val recyclerView = getViewForID<RecyclerView>(R.id.recyclerView)
    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = ChangeCollectionStatusDialogFragmentAdapter(this)
  }

  override fun windowTitle(): String = "Change Collection Status:"

  /**
   * The width is 400 dp, while the height passes WRAP_CONTENT so the dialog grows with its rows.
   */
  override fun desiredDialogWidthDP(): Int = 400

  override fun desiredDialogHeightDP(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

  override fun dismissOnTouchOutside(): Boolean = true

  override fun onBackPressed(): Boolean = false
}
