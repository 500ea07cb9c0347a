/*
 * One option row for a selection sheet, inflated from selection_sheet_option. Title, optional
 * secondary text and icon are set once at construction. Only the title can be changed later,
 * through setTitleText.
 */
package com.renvinia.android.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.renvinia.R

class SelectionMenuOption(context: Context, val title: String, val resourceId: Int, val secondaryText: String? = null) : FrameLayout(context) {

    private val textView: TextView
    private val secondaryTextView: TextView

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.selection_sheet_option, this, true)

        // The layout must define the platform ids text1, text2 and icon, or these casts fail.
        textView = findViewById<View>(android.R.id.text1) as TextView
        textView.text = title

        secondaryTextView = findViewById<View>(android.R.id.text2) as TextView
        // Only null hides the second line. An empty string still shows it, with no text.
        if(secondaryText != null) {
            secondaryTextView.visibility = View.VISIBLE
            secondaryTextView.text = secondaryText
        } else {
            secondaryTextView.visibility = View.GONE
        }

        val imageView = findViewById<View>(android.R.id.icon) as ImageView
        // resourceId is passed straight through as a drawable resource.
        imageView.setImageResource(resourceId)
    }

    fun setTitleText(text: String) {
        textView.text = text
    }
}
