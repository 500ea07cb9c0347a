/*
 * Feeds the fragment's log lines to a RecyclerView, one text cell per entry, and reads the count
 * and the text straight from fragment.logList on each call.
 */
package com.renvinia.android.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.databinding.CloudSyncFragmentLogCellBinding

class CloudSyncFragmentLogAdapter(
    private val fragment: CloudSyncFragment
) : RecyclerView.Adapter<CloudSyncFragment.LogViewHolder>() {

    override fun getItemCount(): Int {
        return fragment.logList.size
    }

    override fun onBindViewHolder(holder: CloudSyncFragment.LogViewHolder, position: Int) {
        holder.binding.textView.text = fragment.logList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CloudSyncFragment.LogViewHolder {
        // attachToParent is false because RecyclerView adds the inflated cell itself.
        val binding = CloudSyncFragmentLogCellBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CloudSyncFragment.LogViewHolder(binding)
    }
}
