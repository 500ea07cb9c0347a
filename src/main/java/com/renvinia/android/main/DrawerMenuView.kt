/*
 * A drawer row with an icon, a title and an optional detail line, laid out horizontally at full
 * width and a fixed 40 dp height. The constructor inflates the layout into the view, fills in the
 * content, wires the click listener and adds the theme's pressed-state foreground. The detail line
 * is hidden whenever its text is null or empty, both at construction and after setDetailText. The
 * other setters only replace the icon or title.
 */
package com.renvinia.android.main

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.CLZUtils
import com.renvinia.R
import com.renvinia.android.util.ThemeUtil

class DrawerMenuView(context: Context, iconRes: Int, title: String, detail: CharSequence?, primaryDetailColor: Boolean = false, listener: View.OnClickListener?) : LinearLayout(context, null) {

    private val iconImageView: ImageView
    private val titleTextView: TextView
    private val detailTextView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.drawer_menu_view, this, true)

        orientation = HORIZONTAL

        iconImageView = findViewById(R.id.iconImageView)!!
        titleTextView = findViewById(R.id.titleTextView)!!
        detailTextView = findViewById(R.id.detailTextView)!!

        iconImageView.setImageResource(iconRes)
        titleTextView.text = title

        detailTextView.text = detail

        // A null or empty detail makes the line GONE, leaving the row to the icon and title.
        updateDetailTextVisibility()

        setOnClickListener(listener)

        // Drawable from theme for pressed state
        val outValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        foreground = context.getDrawable(outValue.resourceId)

        // Fixed height: 40 dp converted to pixels, whatever the content.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, CLZUtils.convertDpToPixel(40))

        // Only when asked does the detail text take the theme's primary text colour; otherwise it
        // keeps the layout's colour.
        if (primaryDetailColor) {
            detailTextView.setTextColor(ThemeUtil.getTextColorPrimary(context))
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden detail line takes up no space.
     */
    private fun updateDetailTextVisibility() {
        val text = detailTextView.text
        if (text != null && text.length != 0) {
            detailTextView.visibility = View.VISIBLE
        } else {
            detailTextView.visibility = View.GONE
        }
    }

    /**
     * Use this instead of setting detailTextView text directly, so that visibility follows the new
     * value.
     */
    fun setDetailText(value: String) {
        detailTextView.text = value

        updateDetailTextVisibility()
    }

    fun setImageResource(imageRes: Int) {
        iconImageView.setImageResource(imageRes)
    }

    fun setTitleText(text: String) {
        titleTextView.text = text
    }
}
