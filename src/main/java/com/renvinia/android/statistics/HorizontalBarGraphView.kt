/*
 * Base statistics cell that adds a horizontal bar graphic into the inherited content container.
 * The graphic gets 4dp top and bottom margins and 8dp side margins. setGraphValues switches
 * between the no-data text and the top detail text depending on whether any values exist, then
 * passes the values to the graphic.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renvinia.CLZUtils
import com.renvinia.android.view.HorizontalBarGraphic
import com.renvinia.android.view.HorizontalBarGraphicValue

abstract class HorizontalBarGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : StatisticsCell(context, attrs) {
    
    private val barGraph = HorizontalBarGraphic(context)
    
    init {
        // Full width, with height following the graphic's own content.
        barGraph.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = CLZUtils.convertDpToPixel(4)
            bottomMargin = CLZUtils.convertDpToPixel(4)
            leftMargin = CLZUtils.convertDpToPixel(8)
            rightMargin = CLZUtils.convertDpToPixel(8)
        }
        contentView.addView(barGraph)
    }
    
    fun setGraphValues(values: List<HorizontalBarGraphicValue>) {
        // An empty list shows the no-data message and hides the detail text, and the graphic still
        // receives the empty list.
        if (values.isNotEmpty()) {
            noDataTextView.visibility = GONE
            topBarDetailTextView.visibility = VISIBLE
        } else {
            noDataTextView.visibility = VISIBLE
            topBarDetailTextView.visibility = GONE
        }
        barGraph.setGraphValues(values)
    }
}
