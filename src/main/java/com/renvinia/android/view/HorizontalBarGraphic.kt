package com.renvinia.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renvinia.CLZUtils

/**
 * Bar chart laid out as one row per value: the title on the left, then a bar whose length is the
 * value's share of the largest value, with the display text after it. Rows keep the list order.
 */
class HorizontalBarGraphic @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    /**
     * Replaces all rows. A null or empty list leaves the graphic empty.
     */
    fun setGraphValues(values: List<HorizontalBarGraphicValue>?) {
        removeAllViews()
        val list = values ?: return
        val maxValue = list.maxOfOrNull { it.value } ?: 0
        for (value in list) {
            val row = HorizontalBarGraphicRow(context)
            row.bind(value, maxValue)
            addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}

/**
 * One row of a horizontal bar chart. The title takes at most 40% of the width and is ellipsized;
 * the bar fills the rest in proportion to value / maxValue, leaving room for the display text.
 */
internal class HorizontalBarGraphicRow(context: Context) : View(context) {
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = CLZUtils.convertDpToPixel(14).toFloat()
    }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = BAR_COLOR
    }
    private val rowHeight = CLZUtils.convertDpToPixel(28)
    private val spacing = CLZUtils.convertDpToPixel(8).toFloat()
    private val barHeight = CLZUtils.convertDpToPixel(18).toFloat()

    private var value: HorizontalBarGraphicValue? = null
    private var maxValue = 0

    fun bind(value: HorizontalBarGraphicValue, maxValue: Int) {
        this.value = value
        this.maxValue = maxValue
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(rowHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val value = value ?: return

        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        val centerY = height / 2f
        val textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2f

        val titleWidth = contentWidth * 0.4f
        val title = TextUtils.ellipsize(value.title, textPaint, titleWidth, TextUtils.TruncateAt.END)
        canvas.drawText(title, 0, title.length, paddingLeft.toFloat(), textBaseline, textPaint)

        val barStart = paddingLeft + titleWidth + spacing
        val valueTextWidth = textPaint.measureText(value.valueDisplay)
        val barSpace = (contentWidth - titleWidth - 2 * spacing - valueTextWidth).coerceAtLeast(0f)
        val barLength = if (maxValue > 0) barSpace * value.value / maxValue else 0f

        canvas.drawRect(barStart, centerY - barHeight / 2f, barStart + barLength, centerY + barHeight / 2f, barPaint)
        canvas.drawText(value.valueDisplay, barStart + barLength + spacing, textBaseline, textPaint)
    }

    companion object {
        private val BAR_COLOR = Color.rgb(64, 89, 128)
    }
}
