/*
 * A horizontal LinearLayout holding one bold TextView; padding is 16 dp at the sides, 8 dp on top
 * and 4 dp below. The title is fixed at construction.
 */
package com.renvinia.android.main

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils

/**
 * Section title in the drawer menu, above the rows of that section.
 */
class DrawerMenuTitleView(context: Context, title: String) : LinearLayout(context, null) {

    private val titleTextView: TextView = TextView(context)

    init {
        orientation = HORIZONTAL
        titleTextView.text = title
        // Passing the view's current typeface keeps its font family and only adds bold.
        titleTextView.setTypeface(titleTextView.typeface, Typeface.BOLD)
        setPadding(CLZUtils.convertDpToPixel(16), CLZUtils.convertDpToPixel(8), CLZUtils.convertDpToPixel(16), CLZUtils.convertDpToPixel(4))
        addView(titleTextView)
    }
}
