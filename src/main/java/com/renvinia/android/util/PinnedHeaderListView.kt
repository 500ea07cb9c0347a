/*
 * Draws a copy of the current section's header over the top of the list after the rows are drawn,
 * and turns raw list taps and long presses into section or row callbacks. On each dispatchDraw it
 * asks the adapter for the section of the first visible row, fetches that section's header view
 * and measures it, and shifts it up when the next section's header reaches it. The last header
 * view is reused while its view type stays the same. Positions given to the adapter count section
 * headers and rows, but not the ListView's own header views.
 */
package com.renvinia.android.util

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.HeaderViewListAdapter
import android.widget.ListView

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the topmost section pinned at
 * the top while its rows scroll by, pushed up by the next section's header.
 */
class PinnedHeaderListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.listViewStyle) : ListView(context, attrs, defStyle) {
    /**
     * The adapter contract used for drawing. Positions are flat adapter positions in which each
     * section header takes a position of its own, so isSectionHeader can be asked about any
     * visible position.
     */
    interface PinnedSectionedHeaderAdapter {
        fun isSectionHeader(position: Int): Boolean

        fun getSectionForPosition(position: Int): Int

        fun getSectionHeaderView(section: Int, convertView: View?, parent: ViewGroup): View?

        fun getSectionHeaderViewType(section: Int): Int

        fun getCount(): Int
    }

    /** Splits taps into section-header taps and row taps (section position and row). */
    interface OnItemClickListener : AdapterView.OnItemClickListener {
        fun onSectionClick(parent: AdapterView<*>?, view: View, position: Int, id: Long)

        fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, row: Int, id: Long)

        /**
         * The raw position counts the ListView's own header views, so they are subtracted first:
         * with one list header, raw position 3 is adapter position 2. Taps on those headers, on
         * footers past adapter.count, or on a list without a sectioned adapter are dropped.
         */
        override fun onItemClick(parent: AdapterView<*>?, view: View, rawPosition: Int, id: Long) {
            val adapter = sectionedAdapter(parent) ?: return
            val position = rawPosition - ((parent as? ListView)?.headerViewsCount ?: 0)
            if (position < 0 || position >= adapter.count) return
            val section = adapter.getSectionForPosition(position)
            if (adapter.isSectionHeader(position)) {
                // The section number is passed in the position parameter.
                onSectionClick(parent, view, section, id)
            } else {
                onItemClick(parent, view, section, adapter.getPositionInSectionForPosition(position), id)
            }
        }
    }

    /** Splits long presses like OnItemClickListener; the item callback also gets the flat position. */
    interface OnItemLongClickListener : AdapterView.OnItemLongClickListener {
        fun onSectionLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long, row: Int)

        fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, row: Int, id: Long, flatPos: Int)

        /**
         * Returns true, consuming the press, only for positions inside the sectioned adapter;
         * otherwise it returns false and the press is not consumed.
         */
        override fun onItemLongClick(parent: AdapterView<*>?, view: View, rawPosition: Int, id: Long): Boolean {
            val adapter = sectionedAdapter(parent) ?: return false
            val position = rawPosition - ((parent as? ListView)?.headerViewsCount ?: 0)
            if (position < 0 || position >= adapter.count) return false
            val section = adapter.getSectionForPosition(position)
            val row = adapter.getPositionInSectionForPosition(position)
            if (adapter.isSectionHeader(position)) {
                // Header presses also get the row that the adapter reports for the header's own
                // position.
                onSectionLongClick(parent, view, section, id, row)
            } else {
                onItemLongClick(parent, view, section, row, id, position)
            }
            return true
        }
    }

    /**
     * The header view drawn last time, offered back to the adapter as its convertView while the
     * view type stays the same.
     */
    private var currentHeader: View? = null
    private var currentHeaderViewType = 0
    /**
     * Vertical shift of the pinned header: 0, or negative while the next section's header pushes
     * it up.
     */
    private var headerOffset = 0f

    override fun dispatchDraw(canvas: Canvas) {
        // The rows are drawn first, so the pinned header is painted over them.
        super.dispatchDraw(canvas)
        val adapter = adapter?.let { if (it is HeaderViewListAdapter) it.wrappedAdapter else it } as? PinnedSectionedHeaderAdapter
        val position = firstVisiblePosition - headerViewsCount
        if (adapter == null || adapter.getCount() == 0 || position < 0 || childCount == 0) {
            currentHeader = null
            return
        }
        val section = adapter.getSectionForPosition(position)
        val viewType = adapter.getSectionHeaderViewType(section)
        // A cached view of another type is not offered, so the adapter builds a fresh one; a null
        // header skips drawing for this frame.
        val header = adapter.getSectionHeaderView(section, if (currentHeaderViewType != viewType) null else currentHeader, this) ?: return
        currentHeader = header
        currentHeaderViewType = viewType
        measureHeader(header)
        headerOffset = 0f
        // The next section's header pushes the pinned one up as it arrives.
        for (i in 0 until childCount) {
            if (adapter.isSectionHeader(position + i)) {
                val next = getChildAt(i)
                val nextTop = next.top.toFloat()
                // Only the first section header below the top edge counts; one at or above the top
                // is the current section's own header. Example: a header 48 px tall with the next
                // header's top at 30 gives an offset of -18, so only the pinned header's bottom 30
                // px show.
                if (nextTop > 0 && header.measuredHeight >= nextTop) {
                    headerOffset = nextTop - header.measuredHeight
                }
                if (nextTop > 0) break
            }
        }
        val saveCount = canvas.save()
        canvas.translate(0f, headerOffset)
        // The clip is set after the translate, so it bounds the header at its shifted position.
        canvas.clipRect(0, 0, width, header.measuredHeight)
        header.draw(canvas)
        canvas.restoreToCount(saveCount)
    }

    /**
     * The header is not a child of the list, so it is measured and laid out by hand before
     * drawing: at the full content width, and at either its fixed layout height or its natural
     * height.
     */
    private fun measureHeader(header: View) {
        val lp = header.layoutParams
        val widthSpec = MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        val heightSpec = if (lp != null && lp.height > 0) {
            MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
        } else {
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        }
        header.measure(widthSpec, heightSpec)
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }

    companion object {
        /**
         * Unwraps the HeaderViewListAdapter that ListView puts around the adapter when it has
         * header or footer views. The result is null when the adapter is not a
         * SectionedBaseAdapter.
         */
        internal fun sectionedAdapter(parent: AdapterView<*>?): SectionedBaseAdapter? {
            val adapter = parent?.adapter
            return (if (adapter is HeaderViewListAdapter) adapter.wrappedAdapter else adapter) as? SectionedBaseAdapter
        }
    }
}
