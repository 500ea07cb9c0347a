/*
 * Builds one horizontal row in code: back and folder buttons, a stretching text, then jump-to,
 * change-view and sort buttons. Every button tap goes straight to listTopBarListener. Four fields
 * feed updateText, which each of their setters calls: a plain text overrides the breadcrumbs,
 * which override the folder name and count. Setting viewMode swaps the change-view icon, and
 * showing or hiding each button is up to the host.
 */
package com.renvinia.android.main

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.android.activity.BreadCrumbData
import com.renvinia.android.fragment.CollectibleListFragment

/**
 * The bar above the collection list: back, folder, view, sort and jump-to buttons, and a text
 * that shows either the breadcrumbs or the folder name and count.
 */
class ListTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Public and nullable; while it is null, taps do nothing.
     */
    var listTopBarListener: ListTopBarListener? = null

    private val backButton = ImageButton(context)
    private val folderButton = ImageButton(context)
    private val textView = TextView(context)
    private val changeViewButton = ImageButton(context)
    private val sortButton = ImageButton(context)
    private val jumpToButton = ImageButton(context)

    private var breadCrumbData: BreadCrumbData? = null
    private var folderText: String? = null
    private var folderCountText: String? = null
    /**
     * While it is non-empty it overrides the breadcrumbs and the folder text.
     */
    private var textViewText: CharSequence? = null

    /**
     * Null keeps whatever icon is shown, and the change-view button has no image until a non-null
     * mode is set.
     */
    var viewMode: CollectibleListFragment.ViewMode? = null
        set(value) {
            field = value
            if (value != null) changeViewButton.setImageResource(value.iconResourceId)
        }

    init {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        backButton.setImageResource(android.R.drawable.ic_media_previous)
        folderButton.setImageResource(android.R.drawable.ic_menu_agenda)
        sortButton.setImageResource(android.R.drawable.ic_menu_sort_by_size)
        jumpToButton.setImageResource(android.R.drawable.ic_menu_search)
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        row.addView(backButton)
        row.addView(folderButton)
        // Width 0 with weight 1 lets the text take whatever room the visible buttons leave.
        row.addView(textView, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(jumpToButton)
        row.addView(changeViewButton)
        row.addView(sortButton)
        addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        backButton.setOnClickListener { listTopBarListener?.onListTopBarBackButtonPushed() }
        folderButton.setOnClickListener { listTopBarListener?.onListTopBarFolderButtonPushed() }
        // The tapped button itself is passed on as the view.
        changeViewButton.setOnClickListener { listTopBarListener?.onListTopBarChangeViewButtonPushed(it) }
        sortButton.setOnClickListener { listTopBarListener?.onListTopBarSortButtonPushed() }
        jumpToButton.setOnClickListener { listTopBarListener?.onListTopBarJumpToButtonPushed() }
    }

    fun setBreadCrumbData(data: BreadCrumbData?) {
        breadCrumbData = data
        updateText()
    }

    fun setFolderButtonVisible(visible: Boolean) {
        folderButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSortButtonVisible(visible: Boolean) {
        sortButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBackButtonVisible(visible: Boolean) {
        backButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setJumpToButtonVisible(visible: Boolean) {
        jumpToButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setChangeViewButtonVisible(visible: Boolean) {
        changeViewButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setFolderText(text: String?) {
        folderText = text
        updateText()
    }

    fun setFolderCountText(text: String?) {
        folderCountText = text
        updateText()
    }

    /**
     * Setting null or empty text hands the display back to the breadcrumbs or the folder text.
     */
    fun setTextViewText(text: CharSequence?) {
        textViewText = text
        updateText()
    }

    /**
     * A plain text wins; otherwise the breadcrumb path (folder steps joined by " > "), otherwise
     * the folder name and count.
     */
    private fun updateText() {
        val plain = textViewText
        // TextUtils.isEmpty treats null and "" alike.
        if (!TextUtils.isEmpty(plain)) {
            textView.text = plain
            return
        }
        val crumbs = breadCrumbData
        if (crumbs != null && crumbs.navigationSteps.isNotEmpty()) {
            // Steps [all selected, stub shown as "Jazz"] give "All > Jazz"; a step past the end of
            // showSortNames is shown without its sort name.
            textView.text = crumbs.navigationSteps.withIndex().joinToString(" > ") { (i, step) ->
                if (step.allSelected) "All" else (step.folderItemStub?.getDisplayName(crumbs.showSortNames.getOrElse(i) { false }) ?: "")
            }
            return
        }
        // Folder text "Jazz" with count "(3)" gives "Jazz (3)", and both empty clears the text.
        val sb = StringBuilder()
        if (!folderText.isNullOrEmpty()) sb.append(folderText)
        if (!folderCountText.isNullOrEmpty()) {
            if (sb.isNotEmpty()) sb.append(" ")
            sb.append(folderCountText)
        }
        textView.text = sb
    }
}
