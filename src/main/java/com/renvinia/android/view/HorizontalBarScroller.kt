/*
 * A RecyclerView that supplies its own adapter and a vertical LinearLayoutManager. setGraphValues
 * stores the list and its largest value, and each bind passes both to a HorizontalBarGraphicRow.
 * That way a recycled row draws with the same scale as every other row.
 */
package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolling horizontal bar chart for long lists: rows are recycled, and every bar is scaled to the
 * largest value in the whole list.
 */
class HorizontalBarScroller @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    private var values: List<HorizontalBarGraphicValue> = emptyList()
    /**
     * This is 0 for an empty list; a row then draws no bar.
     */
    private var maxValue = 0

    private val barAdapter = object : Adapter<ViewHolder>() {
        override fun getItemCount(): Int = values.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val row = HorizontalBarGraphicRow(parent.context)
            row.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // An empty anonymous subclass, because ViewHolder is abstract.
            return object : ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            (holder.itemView as HorizontalBarGraphicRow).bind(values[position], maxValue)
        }
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = barAdapter
    }

    /**
     * Replaces the whole list.
     */
    fun setGraphValues(values: List<HorizontalBarGraphicValue>) {
        this.values = values
        maxValue = values.maxOfOrNull { it.value } ?: 0
        // Every row is rebound, because a new maximum rescales even the bars whose values did not
        // change.
        barAdapter.notifyDataSetChanged()
    }
}
