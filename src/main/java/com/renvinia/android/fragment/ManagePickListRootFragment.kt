/*
 * Builds the top level of the pick list manager: the rows are loaded once when the view is
 * created, and each tap is passed to the listener. The provider's pick list infos come first, then
 * the custom field definitions with a select or button-group control, which are read from the
 * database off the main thread. Both kinds end up in one IPickItem list that the adapter reads.
 */
package com.renvinia.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.CLZApplication
import com.renvinia.android.udf.UdfControlType
import com.renvinia.android.view.DividerItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The root of the pick list manager: every pick list, then every custom field that has a list of
 * its own (select and button-group fields). A tap hands the picked entry to the listener.
 */
class ManagePickListRootFragment : RoboORMSherlockFragment() {

    /**
     * Receives whichever row was tapped: a pick list info or a custom field definition.
     */
    interface ManagePickListRootFragmentListener {
        fun onInfoPicked(fragment: ManagePickListRootFragment, scopeItem: IPickItem)
    }

    private var managePickListRootFragmentListener: ManagePickListRootFragmentListener? = null
    private var items: List<IPickItem> = ArrayList()
    private lateinit var recyclerView: RecyclerView

    fun setManagePickListRootFragmentListener(listener: ManagePickListRootFragmentListener?) {
        managePickListRootFragmentListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The RecyclerView is the whole view; the lateinit holds because onViewCreated runs after
        // this.
        recyclerView = RecyclerView(inflater.context)
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(view.context, RecyclerView.VERTICAL, 1))

        // Until this load finishes the list stays empty; the result is assigned back on the main
        // thread, and the adapter is told only then.
        lifecycleScope.launch {
            val udfDefinitions = withContext(Dispatchers.IO) {
                CLZApplication.instance.database.getHelper().getUdfDefinitions()
            }
            // Pick lists keep the provider's order and come before the fields, which keep the
            // order the database helper returns.
            items = CLZApplication.instance.pickListInfoProvider.picklistInfoList +
                    udfDefinitions.filter { it.controlType == UdfControlType.SELECT || it.controlType == UdfControlType.BUTTONGROUP }
            adapter.notifyDataSetChanged()
        }
    }

    private inner class PickItemViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val adapter = object : RecyclerView.Adapter<PickItemViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PickItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            // The root of android.R.layout.simple_list_item_1 is a TextView, so this cast holds.
            return PickItemViewHolder(view as TextView)
        }

        override fun onBindViewHolder(holder: PickItemViewHolder, position: Int) {
            val item = items[position]
            holder.textView.text = item.title
            // The listener is set again on each bind so that it captures the row's current item.
            holder.itemView.setOnClickListener {
                managePickListRootFragmentListener?.onInfoPicked(this@ManagePickListRootFragment, item)
            }
        }
    }
}
