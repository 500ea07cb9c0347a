package com.renvinia.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renvinia.android.database.PartialResult
import com.renvinia.android.fragment.CollectibleListFragment
import com.renvinia.android.main.IListViewItem
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.util.Prefs

/**
 * Base of the list rows. Subclasses look up their views in setUpView, which runs once the layout
 * is inflated, and fill them in setCollectible.
 */
abstract class ListViewItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), IListViewItem {
    override var currentPartialResult: PartialResult? = null
        protected set

    private var highlighted = false
    private var selectedForSelection = false

    override val view: View
        get() = this

    protected abstract fun setUpView()

    override fun onFinishInflate() {
        super.onFinishInflate()
        setUpView()
    }

    override fun setCollectible(partialResult: PartialResult?, options: CollectibleListFragment.CollectibleListFragmentOptions, prefs: Prefs, filePathHelper: FilePathHelper) {
        currentPartialResult = partialResult
    }

    override fun prepareForReuse() {
        currentPartialResult = null
    }

    override fun setBackgroundForHighlighted(isHighlighted: Boolean) {
        highlighted = isHighlighted
        refreshBackground()
    }

    override fun setBackgroundForSelected(selected: Boolean) {
        selectedForSelection = selected
        refreshBackground()
    }

    /**
     * Re-applies the highlight or selection state as the activated state.
     */
    protected fun refreshBackground() {
        isActivated = highlighted || selectedForSelection
    }
}
