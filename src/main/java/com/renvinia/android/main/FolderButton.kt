/*
 * A horizontal row, inflated from the folder_button layout, that holds a folder label and a count
 * label. Every constructor calls init, so both labels are bound before any setter can use them.
 * The label collapses when its text is null or empty. The count view is hidden on every call.
 */
package com.renvinia.android.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvinia.R

class FolderButton : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Both views are assigned in init, which each constructor runs.
     */
    lateinit var folderTextView: TextView
    lateinit var folderCountTextView: TextView

    private fun init() {
        val inflater = LayoutInflater.from(context)
        // Attaching to this view makes the layout's children direct children of the row.
        inflater.inflate(R.layout.folder_button, this, true)

        folderTextView = findViewById<View>(R.id.folderTextView) as TextView
        folderCountTextView = findViewById<View>(R.id.folderCountTextView) as TextView

        // Set after super has read attrs, so it overrides any orientation given in XML.
        orientation = HORIZONTAL
    }

    fun setFolderText(text: String?) {
        folderTextView.text = text

        // For example, "" makes the label GONE, so it takes no space in the row.
        if(text.isNullOrEmpty()) {
            folderTextView.visibility = GONE
        } else {
            folderTextView.visibility = VISIBLE
        }
    }

    // The count is never shown; the text is ignored
    fun setFolderCountText(text: String?) {
        folderCountTextView.visibility = GONE
    }


}
