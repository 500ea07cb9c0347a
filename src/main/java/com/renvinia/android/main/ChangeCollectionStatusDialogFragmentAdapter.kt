/*
 * Shows every collection status as a row in the change-status dialog, puts a check on the dialog's
 * current status, and reports a tapped row to the dialog's listener before dismissing it. Both
 * getItemCount and onBindViewHolder call orderedCollectionStatus, so positions match rows only
 * while that list keeps the same order and size.
 */
package com.renvinia.android.main

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.R
import com.renvinia.android.enums.CollectionStatus
import java.util.Objects

class ChangeCollectionStatusDialogFragmentAdapter(private val changeCollectionStatusDialogFragment: ChangeCollectionStatusDialogFragment) : RecyclerView.Adapter<ChangeCollectionStatusDialogFragment.ViewHolder>() {

  override fun getItemCount(): Int {
    return CollectionStatus.orderedCollectionStatus().size
  }

  override fun onBindViewHolder(holder: ChangeCollectionStatusDialogFragment.ViewHolder, position: Int) {
    val collectionStatus = CollectionStatus.orderedCollectionStatus()[position]
    holder.textView.setText(collectionStatus.prettyName)
    holder.imageView.setImageResource(collectionStatus.resIDForListIcon)
    // The listener is called before dismiss and is skipped when none is set, but the dialog still
    // closes.
    holder.itemView.setOnClickListener {
      changeCollectionStatusDialogFragment.listener?.saveCollectionStatus(changeCollectionStatusDialogFragment, collectionStatus)
      changeCollectionStatusDialogFragment.dismiss()
    }

    holder.imageView.background = holder.itemView.context.getDrawable(collectionStatus.buttonBackgroundResourceId)
    // Tints the icon opaque white over its status-coloured background.
    holder.imageView.imageTintList = ColorStateList.valueOf(0xffffffff.toInt())

    if (changeCollectionStatusDialogFragment.currentCollectionStatus == collectionStatus) {
      holder.checkedImageView.visibility = View.VISIBLE
    } else {
      // INVISIBLE rather than GONE keeps the check's space, so row layout stays the same whether
      // or not the check shows.
      holder.checkedImageView.visibility = View.INVISIBLE
    }

    holder.collectionStatusView.setBackgroundResource(collectionStatus.listBarColor)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeCollectionStatusDialogFragment.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    val itemView = inflater.inflate(R.layout.edit_spinner_dropdown, parent, false)

    return ChangeCollectionStatusDialogFragment.ViewHolder(Objects.requireNonNull(itemView))
  }
}
