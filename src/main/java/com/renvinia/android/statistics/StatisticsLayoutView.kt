/*
 * Puts the given cards into this LinearLayout. In one column it is vertical; in two columns it is
 * horizontal and holds two vertical column layouts of equal width. setContentViews picks the
 * layout from the current screen width and rebuilds at once.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvinia.CLZUtils

/**
 * Lays out the statistics cards: one column on narrow screens, two columns (filled alternately,
 * left first) from 600dp screen width. The cards keep the order they are given in.
 */
class StatisticsLayoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var contentViews: List<View> = emptyList()
    /**
     * Stays NO_LAYOUT until setContentViews is first called; applyLayout then adds nothing.
     */
    private var layout = Layout.NO_LAYOUT

    fun setContentViews(views: List<View>) {
        contentViews = views
        layout = if (resources.configuration.screenWidthDp >= DOUBLE_COLUMN_MIN_WIDTH_DP) Layout.DOUBLE_COLUMN else Layout.SINGLE_COLUMN
        applyLayout()
    }

    private fun applyLayout() {
        removeAllViews()
        // A card still inside a column from an earlier build would make addView throw, since a
        // view can have only one parent.
        for (view in contentViews) {
            (view.parent as? ViewGroup)?.removeView(view)
        }

        val margin = CLZUtils.convertDpToPixel(8)
        when (layout) {
            Layout.NO_LAYOUT -> return
            Layout.SINGLE_COLUMN -> {
                orientation = VERTICAL
                for (view in contentViews) {
                    addView(view, cardLayoutParams(margin))
                }
            }
            Layout.DOUBLE_COLUMN -> {
                orientation = HORIZONTAL
                val columns = List(2) {
                    LinearLayout(context).apply { orientation = VERTICAL }
                }
                // Index 0 goes left, 1 right, 2 left, so five cards give three on the left and two
                // on the right.
                contentViews.forEachIndexed { index, view ->
                    columns[index % 2].addView(view, cardLayoutParams(margin))
                }
                for (column in columns) {
                    // Width 0 with weight 1 splits the row's width equally between the two
                    // columns.
                    addView(column, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                }
            }
        }
    }

    private fun cardLayoutParams(margin: Int): LayoutParams {
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // There is no bottom margin, so the 8dp gap between stacked cards comes from each card's
        // top margin.
        layoutParams.setMargins(margin, margin, margin, 0)
        return layoutParams
    }

    companion object {
        private const val DOUBLE_COLUMN_MIN_WIDTH_DP = 600
    }
}
