/*
 * Builds its whole view tree in code in init: a vertical column with a row (back, folder,
 * stretching text, sort switch) over a bottom text line. Three fields, the breadcrumbs, the folder
 * text and the count text, feed updateText, and every setter of one of them calls it, so the shown
 * text always follows the latest values. The sort option feeds updateSortControl. Taps on the sort
 * texts go through onSortOptionPicked, which reports only real changes, while
 * setFolderItemSortOption lets the host set the switch without any report.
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
import com.renvinia.android.folder.FolderItemSortOption

/**
 * The bar above a folder pane: back and folder buttons, a text that shows either the breadcrumbs
 * or the folder name and count, a name/quantity sort switch and a line of text below.
 */
class FolderTopBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * Null until set; taps made while it is null are dropped.
     */
    private var folderTopBarListener: FolderTopBarListener? = null

    private val backButton = ImageButton(context)
    private val folderButton = ImageButton(context)
    private val textView = TextView(context)
    private val sortControl = LinearLayout(context)
    private val sortByNameButton = TextView(context)
    private val sortByQuantityButton = TextView(context)
    private val bottomTextView = TextView(context)

    private var breadCrumbData: BreadCrumbData? = null
    private var folderText: String? = null
    private var folderCountText: String? = null
    /**
     * Starts at DEFAULT, so the A-Z text shows as selected before the host sets anything.
     */
    private var folderItemSortOption = FolderItemSortOption.DEFAULT

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        backButton.setImageResource(android.R.drawable.ic_media_previous)
        folderButton.setImageResource(android.R.drawable.ic_menu_agenda)
        textView.setSingleLine()
        textView.ellipsize = TextUtils.TruncateAt.END
        sortByNameButton.text = "A-Z"
        sortByQuantityButton.text = "#"
        // 8 dp turned into pixels by hand; at density 2.0 this gives 16 px on every side of both
        // sort texts.
        val padding = (8 * resources.displayMetrics.density).toInt()
        sortByNameButton.setPadding(padding, padding, padding, padding)
        sortByQuantityButton.setPadding(padding, padding, padding, padding)
        sortControl.addView(sortByNameButton)
        sortControl.addView(sortByQuantityButton)
        row.addView(backButton)
        row.addView(folderButton)
        // Width 0 with weight 1 gives the text all the room the buttons leave, and it is cut with
        // an ellipsis at the end.
        row.addView(textView, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(sortControl)
        column.addView(row)
        bottomTextView.setSingleLine()
        bottomTextView.ellipsize = TextUtils.TruncateAt.END
        column.addView(bottomTextView)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        backButton.setOnClickListener { folderTopBarListener?.onFolderTopBarBackButtonPushed() }
        folderButton.setOnClickListener { folderTopBarListener?.onFolderTopBarFolderButtonPushed() }
        sortByNameButton.setOnClickListener { onSortOptionPicked(FolderItemSortOption.DEFAULT) }
        sortByQuantityButton.setOnClickListener { onSortOptionPicked(FolderItemSortOption.QUANTITY) }
        // Sets the starting look: the default option is highlighted and the empty bottom line is
        // hidden.
        updateSortControl()
        setBottomText("")
    }

    fun setFolderTopBarListener(listener: FolderTopBarListener?) {
        folderTopBarListener = listener
    }

    /**
     * Tapping the option that is already selected does nothing. Otherwise the bar switches before
     * the listener is told, so the listener sees it already updated.
     */
    private fun onSortOptionPicked(option: FolderItemSortOption) {
        if (option == folderItemSortOption) {
            return
        }
        setFolderItemSortOption(option)
        folderTopBarListener?.onFolderTopBarFolderSortDidChange(option)
    }

    fun setBreadCrumbData(data: BreadCrumbData?) {
        breadCrumbData = data
        updateText()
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
     * Never calls the listener, so the host can match the bar to its own state without getting the
     * change back.
     */
    fun setFolderItemSortOption(option: FolderItemSortOption) {
        folderItemSortOption = option
        updateSortControl()
    }

    fun setFolderButtonVisible(visible: Boolean) {
        folderButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setFolderItemSortSegmentedControlVisible(visible: Boolean) {
        sortControl.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBackButtonVisible(visible: Boolean) {
        backButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Null or empty text uses GONE, so the line takes no space.
     */
    fun setBottomText(text: String?) {
        bottomTextView.text = text
        bottomTextView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
    }

    private fun updateSortControl() {
        sortByNameButton.isSelected = folderItemSortOption == FolderItemSortOption.DEFAULT
        sortByQuantityButton.isSelected = folderItemSortOption == FolderItemSortOption.QUANTITY
        // The selected option is drawn at full opacity and the other at half.
        sortByNameButton.alpha = if (sortByNameButton.isSelected) 1f else 0.5f
        sortByQuantityButton.alpha = if (sortByQuantityButton.isSelected) 1f else 0.5f
    }

    /**
     * The breadcrumb path (folder steps joined by " > ") when there is one, otherwise the folder
     * name and count.
     */
    private fun updateText() {
        // Copied to a local so the null check holds while the text is built.
        val crumbs = breadCrumbData
        if (crumbs != null && crumbs.navigationSteps.isNotEmpty()) {
            // Steps [all selected, stub shown as "Rock"] give "All > Rock". A step with no stub
            // adds an empty piece, and a step past the end of showSortNames is shown without its
            // sort name.
            textView.text = crumbs.navigationSteps.withIndex().joinToString(" > ") { (i, step) ->
                if (step.allSelected) "All" else (step.folderItemStub?.getDisplayName(crumbs.showSortNames.getOrElse(i) { false }) ?: "")
            }
            return
        }
        // Folder text "Rock" with count "(12)" gives "Rock (12)", only a count gives "(12)", and
        // both empty clears the text.
        val sb = StringBuilder()
        if (!folderText.isNullOrEmpty()) sb.append(folderText)
        if (!folderCountText.isNullOrEmpty()) {
            if (sb.isNotEmpty()) sb.append(" ")
            sb.append(folderCountText)
        }
        textView.text = sb
    }
}
