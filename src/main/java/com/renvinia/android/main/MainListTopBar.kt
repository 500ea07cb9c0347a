/*
 * Implements a top bar whose inflated children are a title and four image buttons: a back and a
 * folder button packed in from the left edge, and a sort and a change-view button packed in from
 * the right. Button clicks are passed on to a single listener. onMeasure works out each visible
 * button's x offset and the width the buttons take on each side, and keeps these in fields.
 * onLayout reads those fields, so it depends on a measure pass having run first. The title is then
 * placed centred between the two button groups.
 */
package com.renvinia.android.main

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.renvinia.CLZUtils
import com.renvinia.R

class MainListTopBar : FrameLayout, MainListTopBarInt {
    /**
     * Each callback receives the bar that was clicked, so one listener can serve several bars.
     */
    interface MainListTopBarListener {
        fun didPushFolderButton(topBar: MainListTopBar?)
        fun didPushChangeViewButton(topBar: MainListTopBar?)
        fun didPushSortingButton(topBar: MainListTopBar?)
        fun didPushBackButton(topBar: MainListTopBar?)
    }

    private var listener: MainListTopBarListener? = null
    private var backButton: AppCompatImageButton? = null
    private var folderButton: AppCompatImageButton? = null
    private var changeViewButton: AppCompatImageButton? = null
    private var sortButton: AppCompatImageButton? = null
    private var textView: TextView? = null
    /**
     * These x offsets are written by onMeasure and read by onLayout. While a button is hidden, its
     * offset keeps its last value and is not used.
     */
    private var backButtonStart = 0
    private var changeViewbuttonStart = 0
    private var sortButtonStart = 0
    private var folderButtonStart = 0
    /**
     * Total width taken from each edge by the visible buttons and their gaps. The title has to fit
     * between these two margins.
     */
    private var leftMargin = 0
    private var rightMargin = 0
    private var listImageResourceId: Int = R.drawable.ic_view_list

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
     * Inflating with attachToRoot set to true makes the layout's views children of this bar, so
     * findViewById on the bar can find them. Each click handler reads listener when the click
     * happens, so setListener can be called after construction. A click with no listener set does
     * nothing.
     */
    private fun init() {
        val inflater = LayoutInflater.from(getContext())
        inflater.inflate(R.layout.main_list_top_bar, this, true)
        backButton = findViewById(R.id.backButton)
        folderButton = findViewById(R.id.folderButton)
        changeViewButton = findViewById(R.id.changeViewButton)
        sortButton = findViewById(R.id.sortButton)
        textView = findViewById(android.R.id.text1)
        backButton?.setOnClickListener {
            val listener = listener
            if (listener != null) {
                listener.didPushBackButton(this@MainListTopBar)
            }
        }
        folderButton?.setOnClickListener {
            val listener = listener
            if (listener != null) {
                listener.didPushFolderButton(this@MainListTopBar)
            }
        }
        sortButton?.setOnClickListener {
            val listener = listener
            if (listener != null) {
                listener.didPushSortingButton(this@MainListTopBar)
            }
        }
        changeViewButton?.setOnClickListener {
            val listener = listener
            if (listener != null) {
                listener.didPushChangeViewButton(this@MainListTopBar)
            }
        }
        // Applies the default list icon until setChangeViewButtonResourceId replaces it.
        updateChangeViewButtonImage()
    }

    fun setListener(listener: MainListTopBarListener) {
        this.listener = listener
    }

    /**
     * Changes the visibility of the whole bar, not just one child.
     */
    override fun setTopBarVisible(visible: Boolean) {
        setVisibility(visible, this)
    }

    override fun setTopBarBackButtonVisible(visible: Boolean) {
        setVisibility(visible, backButton)
    }

    override fun setTopBarText(text: String?) {
        val theTextView = textView
        if (theTextView != null) {
            theTextView.text = text
            relayout()
        }
    }

    override fun setTopBarFolderButtonVisible(visible: Boolean) {
        setVisibility(visible, folderButton)
    }

    override fun setTopBarChangeViewButtonVisible(visible: Boolean) {
        setVisibility(visible, changeViewButton)
    }

    override fun setTopBarSortButtonVisible(visible: Boolean) {
        setVisibility(visible, sortButton)
    }

    /**
     * GONE is used instead of INVISIBLE so that the next onMeasure skips the hidden button and
     * gives its width to the title.
     */
    private fun setVisibility(visible: Boolean, view: View?) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * If any child is missing, nothing is placed. Each visible button is centred vertically: for a
     * bar height of 56 and a button height of 48, its top is (56-48)/2 = 4.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val backButton = backButton
        val folderButton = folderButton
        val changeViewbutton = changeViewButton
        val sortButton = sortButton
        val textView = textView
        if (backButton == null || folderButton == null ||
                changeViewbutton == null || sortButton == null || textView == null) {
            return
        }
        val w = measuredWidth
        val h = measuredHeight
        if (backButton.visibility == View.VISIBLE) {
            val bw = backButton.measuredWidth
            val bh = backButton.measuredHeight
            val top2 = (h - bh) / 2
            backButton.layout(backButtonStart, top2, backButtonStart + bw, top2 + bh)
        }
        if (folderButton.visibility == View.VISIBLE) {
            val fbh = folderButton.measuredHeight
            val top2 = (h - fbh) / 2
            folderButton.layout(folderButtonStart, top2, folderButtonStart + folderButton.measuredWidth,
                    top2 + folderButton.measuredHeight)
        }
        if (sortButton.visibility == View.VISIBLE) {
            val mh = sortButton.measuredHeight
            val top2 = (h - mh) / 2
            sortButton.layout(sortButtonStart, top2, sortButtonStart + sortButton.measuredWidth, top2 + mh)
        }
        if (changeViewbutton.visibility == View.VISIBLE) {
            val mh = changeViewbutton.measuredHeight
            val top2 = (h - mh) / 2
            changeViewbutton.layout(changeViewbuttonStart, top2, changeViewbuttonStart + changeViewbutton.measuredWidth,
                    top2 + mh)
        }
        textView.layout(leftMargin, 0, leftMargin + textView.measuredWidth, textView.measuredHeight)
        // Center the title in the whole bar; if that would overlap the buttons, center it in the space between them
        var l = (w - textView.measuredWidth) / 2
        var r = l + textView.measuredWidth
        var t = (h - textView.measuredHeight) / 2
        var b = t + textView.measuredHeight
        // Example: w=400, title width 200, leftMargin 120, rightMargin 50. Centring across the
        // whole bar gives l=100, which is less than 120. The fallback gives
        // l=(400-170-200)/2+120=135 and r=335, which fits inside 400-50=350.
        if (l < leftMargin || r > w - rightMargin) {
            l = (w - (leftMargin + rightMargin) - textView.measuredWidth) / 2
            l += leftMargin
            r = l + textView.measuredWidth
            t = (h - textView.measuredHeight) / 2
            b = t + textView.measuredHeight
        }
        textView.layout(l, t, r, b)
    }

    /**
     * Buttons are measured with UNSPECIFIED, so each gets its natural size whatever space the
     * parent offers. The margins are reset on every pass, so a change in visibility takes effect
     * at the next measure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val backButton = backButton
        val folderButton = folderButton
        val changeViewButton = changeViewButton
        val sortButton = sortButton
        val textView = textView
        if (backButton != null && folderButton != null && changeViewButton != null && sortButton != null) {
            if (textView != null) {
                val mw = MeasureSpec.getSize(widthMeasureSpec)
                val mh = MeasureSpec.getSize(heightMeasureSpec)
                val us = MeasureSpec.makeMeasureSpec(mw, MeasureSpec.UNSPECIFIED)
                val uh = MeasureSpec.makeMeasureSpec(mh, MeasureSpec.UNSPECIFIED)
                backButton.measure(us, uh)
                folderButton.measure(us, uh)
                changeViewButton.measure(us, uh)
                sortButton.measure(us, uh)
                leftMargin = 0
                rightMargin = 0
                // Gap of 4dp placed before each button, counted from the edge it is packed
                // against.
                val dp4 = CLZUtils.convertDpToPixel(4.0f).toInt()
                if (backButton.visibility == View.VISIBLE) {
                    // Left example at 4px per dp: a back button 48 wide starts at 4, so leftMargin
                    // becomes 52. A folder button 48 wide then starts at 56, so leftMargin becomes
                    // 104.
                    backButtonStart = leftMargin + dp4
                    leftMargin = backButtonStart + backButton.measuredWidth
                }
                if (folderButton.visibility == View.VISIBLE) {
                    folderButtonStart = leftMargin + dp4
                    leftMargin = folderButtonStart + folderButton.measuredWidth
                }
                // The right side fills inward, with the sort button nearest the edge. With mw=400
                // and a sort button 48 wide, it starts at 400-(0+48+4)=348 and rightMargin becomes
                // 52. A change-view button 48 wide then starts at 400-(52+48+4)=296, so
                // rightMargin becomes 104.
                if (sortButton.visibility == View.VISIBLE) {
                    sortButtonStart = mw - (rightMargin + sortButton.measuredWidth + dp4)
                    rightMargin = mw - sortButtonStart
                }
                if (changeViewButton.visibility == View.VISIBLE) {
                    changeViewbuttonStart = mw - (rightMargin + changeViewButton.measuredWidth + dp4)
                    rightMargin = mw - changeViewbuttonStart
                }
                // The title may be no wider than the space left between the margins. With the
                // examples above, that is 400-(104+104)=192.
                textView.measure(
                        MeasureSpec.makeMeasureSpec(mw - (leftMargin + rightMargin), MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(mh, MeasureSpec.AT_MOST))
                // The bar takes the full sizes given by the parent's specs, whatever their mode.
                setMeasuredDimension(mw, mh)
            }
        }
    }

    /**
     * Stores the icon and shows it on the change-view button straight away.
     */
    fun setChangeViewButtonResourceId(resId: Int) {
        listImageResourceId = resId
        updateChangeViewButtonImage()
    }

    private fun updateChangeViewButtonImage() {
        changeViewButton?.setImageResource(listImageResourceId)
    }

    /**
     * Calls only invalidate(), which asks for a redraw of the bar.
     */
    fun relayout() {
        invalidate()
    }
}
