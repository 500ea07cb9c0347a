/*
 * A 1 dp horizontal line in the theme's primary text colour at 12% opacity, with 8 dp of space
 * above and below.
 */
package com.renvinia.android.main

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.renvinia.CLZUtils
import com.renvinia.android.util.ThemeUtil

/**
 * Thin line between the sections of the drawer menu.
 */
class DrawerMenuSeparatorView(context: Context) : View(context, null) {

    init {
        setBackgroundColor(ThemeUtil.getTextColorPrimary(context))
        alpha = 0.12f
        // These are LinearLayout.LayoutParams, so the full width and the margins take effect only
        // when the separator is added to a LinearLayout.
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(1)).apply {
            topMargin = CLZUtils.convertDpToPixel(8)
            bottomMargin = CLZUtils.convertDpToPixel(8)
        }
    }
}
