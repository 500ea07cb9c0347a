/*
 * Builds a statistics block in code. It has a tinted top bar with a bold title and a detail text,
 * then a hidden no-data message, then an empty FrameLayout that subclasses fill. All three texts
 * come from the abstract methods, which init reads once. Subclasses add their content to
 * contentView, may show noDataTextView, and can append extra top-bar views through
 * addViewToTopBar.
 */
package com.renvinia.android.statistics

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.CLZUtils
import com.renvinia.R

abstract class StatisticsCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    val topBar: LinearLayout = LinearLayout(getContext())
    val topBarTitleTextView: TextView = TextView(context)
    val topBarDetailTextView: TextView = TextView(context)

    val contentView: FrameLayout = FrameLayout(context)
    val noDataTextView: TextView = TextView(context)

    /**
     * Runs during superclass construction, before any subclass property or init block, so
     * overrides of the three text methods must not depend on subclass state.
     */
    init {
        orientation = VERTICAL

        topBar.orientation = HORIZONTAL
        run {
            val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            topBar.layoutParams = layoutParams
        }
        addView(topBar)

        run {
            // Zero width with weight 1 lets the title take all the space the detail text and added
            // top-bar views leave, which pushes those views to the right edge.
            val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1f
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(16)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(4)
            topBarTitleTextView.layoutParams = layoutParams
        }
        topBar.addView(topBarTitleTextView)

        run {
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.rightMargin = CLZUtils.convertDpToPixel(8)
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            topBarDetailTextView.layoutParams = layoutParams
        }
        topBar.addView(topBarDetailTextView)


        run {
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = CLZUtils.convertDpToPixel(8)
            layoutParams.topMargin = CLZUtils.convertDpToPixel(4)
            layoutParams.bottomMargin = CLZUtils.convertDpToPixel(4)
            noDataTextView.layoutParams = layoutParams
        }
        // Starts hidden; it is added before contentView, so when a subclass shows it the message
        // sits above the content.
        noDataTextView.visibility = GONE
        addView(noDataTextView)

        contentView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(contentView)



        // Half-transparent black is set on both the cell and the top bar, so the bar draws over
        // the cell's tint and looks darker.
        val backingViewColor = Color.argb(128, 0, 0, 0)

        setBackgroundColor(backingViewColor)
        topBar.setBackgroundColor(backingViewColor)
        topBarTitleTextView.setTypeface(null, Typeface.BOLD)
        topBarTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        topBarTitleTextView.setTextColor(getContext().getColor(R.color.white))
        topBarDetailTextView.setTextColor(getContext().getColor(R.color.white))
        noDataTextView.setTextColor(getContext().getColor(R.color.white))

        // The texts are read only once here, so later changes in what the overrides return do not
        // show up.
        topBarTitleTextView.text = topBarTitleText()
        topBarDetailTextView.text = topBarDetailText()
        noDataTextView.text = noDataTextText()
    }


    abstract fun topBarTitleText(): String

    abstract fun topBarDetailText(): String

    abstract fun noDataTextText(): String

    fun addViewToTopBar(view: View) {
        // Uses the same margin and vertical centering as the detail text; views are appended after
        // it, so each one sits further right in call order.
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.rightMargin = CLZUtils.convertDpToPixel(8)
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        view.layoutParams = layoutParams

        topBar.addView(view)
    }
}
