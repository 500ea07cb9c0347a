/*
 * Maps the flat positions a ListView asks about onto section and row pairs, then forwards each
 * call to the subclass's per-section methods. Every lookup walks the sections from the first,
 * adding getCountForSection(section) + 1 for each header and its rows, so each call costs time in
 * proportion to the section count. getView and getItemViewType first ask isSectionHeader, then
 * hand headers and rows to separate subclass methods.
 */
package com.renvinia.android.util

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A list adapter in sections: the flat list positions are the section headers and the rows of
 * each section in turn. Subclasses describe sections and rows; this maps flat positions onto them.
 */
abstract class SectionedBaseAdapter : BaseAdapter(), PinnedHeaderListView.PinnedSectionedHeaderAdapter {
    abstract fun getSectionCount(): Int

    abstract fun getCountForSection(section: Int): Int

    abstract fun getItem(section: Int, row: Int): Any?

    abstract fun getItemId(section: Int, row: Int): Long

    abstract fun getItemView(section: Int, row: Int, convertView: View?, parent: ViewGroup?): View?

    abstract override fun getSectionHeaderView(section: Int, convertView: View?, parent: ViewGroup): View?

    open fun getItemViewType(section: Int, row: Int): Int = 0

    open fun getItemViewTypeCount(): Int = 1

    override fun getSectionHeaderViewType(section: Int): Int = 0

    open fun getSectionHeaderViewTypeCount(): Int = 1

    override fun getCount(): Int {
        var count = 0
        for (section in 0 until getSectionCount()) {
            // Each section takes one extra position for its header: sections of 2 and 3 rows give
            // 3 + 4 = 7 positions.
            count += getCountForSection(section) + 1
        }
        return count
    }

    /**
     * At a header position the row passed on is -1, so subclasses can be asked for
     * getItem(section, -1).
     */
    override fun getItem(position: Int): Any? {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position))
    }

    override fun getItemId(position: Int): Long {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position))
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val section = getSectionForPosition(position)
        return if (isSectionHeader(position)) {
            getSectionHeaderView(section, convertView, parent)
        } else {
            getItemView(section, getPositionInSectionForPosition(position), convertView, parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val section = getSectionForPosition(position)
        // Header types come after the item types.
        return if (isSectionHeader(position)) {
            // With 2 item types and header type 0, a header reports type 2, so header and item
            // types never overlap.
            getItemViewTypeCount() + getSectionHeaderViewType(section)
        } else {
            getItemViewType(section, getPositionInSectionForPosition(position))
        }
    }

    /**
     * Subclasses must keep getItemViewType(section, row) below getItemViewTypeCount(), or row
     * types would collide with header types.
     */
    override fun getViewTypeCount(): Int {
        return getItemViewTypeCount() + getSectionHeaderViewTypeCount()
    }

    override fun isSectionHeader(position: Int): Boolean {
        var sectionStart = 0
        for (section in 0 until getSectionCount()) {
            if (position == sectionStart) return true
            // The walk has passed the position without matching a header, so it lies among the
            // previous section's rows.
            if (position < sectionStart) return false
            sectionStart += getCountForSection(section) + 1
        }
        return false
    }

    override fun getSectionForPosition(position: Int): Int {
        var sectionStart = 0
        for (section in 0 until getSectionCount()) {
            // In the 2-and-3 example, section 1 starts at position 3 and ends before 7, so it
            // covers positions 3 to 6.
            val sectionEnd = sectionStart + getCountForSection(section) + 1
            if (position >= sectionStart && position < sectionEnd) return section
            sectionStart = sectionEnd
        }
        // Positions beyond the last section fall back to section 0.
        return 0
    }

    /** The row within its section; -1 for a section header. */
    fun getPositionInSectionForPosition(position: Int): Int {
        var sectionStart = 0
        for (section in 0 until getSectionCount()) {
            val sectionEnd = sectionStart + getCountForSection(section) + 1
            // Subtracting 1 skips the header: position 5 in the example gives row 5 - 3 - 1 = 1 of
            // section 1.
            if (position >= sectionStart && position < sectionEnd) return position - sectionStart - 1
            sectionStart = sectionEnd
        }
        return 0
    }
}
