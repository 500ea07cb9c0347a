/*
 * Drives an instant-search dropdown shown below a search bar inside a root FrameLayout. attach
 * wires a text watcher, a layout-change listener and a touch handler on the dimming view, then
 * creates a main-thread coroutine scope; detach removes these and cancels that scope. Each text
 * change launches a search, and its result replaces the adapter's result set only if the bar still
 * holds the same text. updateInstantSearchVisibility then shows or hides the container and the
 * dimming view from the results, the bar text and the forceHide flag, while layout changes
 * recompute the container's margins and width.
 */
package com.renvinia.android.add

import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import com.renvinia.CLZUtils
import com.renvinia.android.search.InstantSearchManager
import com.renvinia.android.search.InstantSearchResult
import com.renvinia.android.search.InstantSearchResultSet
import com.renvinia.android.util.ChangedTextWatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class InstantSearchHelper(val instantSearchManager: InstantSearchManager) {
    interface InstantSearchSettingsProvider {
        val instantSearchSettings: InstantSearchSettings?
    }

    open class InstantSearchSettings

    private var instantSearchRecyclerViewContainer: ViewGroup? = null
    private var instantSearchDimmingView: View? = null
    internal var instantSearchAdapter: InstantSearchAdapter<InstantSearchResult, *>? = null
    private var rootFrameLayout: FrameLayout? = null
    internal var attachedSearchBar: EditText? = null
    private var customWidthPx = 0
    private var forceHide = false
    private val layoutTransition = LayoutTransition()

    /**
     * A result is applied only when s equals the bar's trimmed text once the search returns, so an
     * older search finishing after newer typing is dropped.
     */
    private val changedTextWatcher = object : ChangedTextWatcher() {
        override fun textDidChange(s: String) {
            // Typing clears a hide requested by a dimming-view touch or by forceHide().
            forceHide = false
            updateInstantSearchVisibility()

            if (s.isEmpty()) {
                // Empty text clears the results at once without running a search.
                instantSearchAdapter?.instantSearchResultSet = InstantSearchResultSet(emptyList(), null)
            } else {
                // Before attach creates the scope, or after detach clears it, no search is
                // launched.
                coroutineScope?.launch {
                    val result = instantSearchManager.doSearchNew(s)
                    // Only apply results that still match what is in the search bar
                    val currentEditBarText = attachedSearchBar?.text.toString().trim()
                    if (result != null && currentEditBarText == s) {
                        instantSearchAdapter?.instantSearchResultSet = result
                        updateInstantSearchVisibility()
                    }
                }
            }
        }
    }

    fun setCustomWidthDp(widthDp: Int) {
        customWidthPx = CLZUtils.convertDpToPixel(widthDp)
    }

    fun setCustomWidthPx(widthPx: Int) {
        customWidthPx = widthPx
    }

    /**
     * Skips passes where the root's bounds did not move, so margins are only rewritten on a real
     * change.
     */
    private val mOnLayoutChangeListener = View.OnLayoutChangeListener { v, l, t, r, b, oldL, oldT, oldR, oldB ->
        if (l == oldL && t == oldT && r == oldR && b == oldB) {
            return@OnLayoutChangeListener
        }
        positionInstantSearch()
    }

    /**
     * Example: a bar at relative top 100 with height 48 gives a topMargin of 148 minus 2dp of
     * overlap. A bar 300 wide with no custom width gives 285 plus 12dp, capped at 400dp.
     */
    private fun positionInstantSearch() {
        val frameLayout = rootFrameLayout ?: return
        val v = attachedSearchBar ?: return
        val recyclerViewContainer = instantSearchRecyclerViewContainer ?: return
        var top = getRelativeTop(frameLayout, v)
        top += v.height
        val instantSearchLayoutParams = recyclerViewContainer.layoutParams as FrameLayout.LayoutParams
        instantSearchLayoutParams.topMargin = top - CLZUtils.convertDpToPixel(2)
        var targetWidth = customWidthPx
        // A custom width of zero or less means the width is derived from the bar.
        if (targetWidth <= 0) {
            targetWidth = (v.width * 0.95 + CLZUtils.convertDpToPixel(12)).toInt()
        }
        if (targetWidth > CLZUtils.convertDpToPixel(400)) {
            targetWidth = CLZUtils.convertDpToPixel(400)
        }
        instantSearchLayoutParams.width = targetWidth
        instantSearchLayoutParams.leftMargin = getRelativeLeft(frameLayout, v)
    }

    companion object {
        /**
         * Sums left offsets up the parent chain; myView must be a descendant of ancestorView, or
         * the walk reaches a parent that is not a View and the cast throws.
         */
        private fun getRelativeLeft(ancestorView: View, myView: View): Int {
            return if (myView.parent === ancestorView) {
                myView.left
            } else {
                myView.left + getRelativeLeft(ancestorView, myView.parent as View)
            }
        }

        private fun getRelativeTop(ancestorView: View, myView: View): Int {
            return if (myView.parent === ancestorView) {
                myView.top
            } else {
                myView.top + getRelativeTop(ancestorView, myView.parent as View)
            }
        }
    }

    /**
     * The animators have no target because the LayoutTransition supplies each appearing child. The
     * dropdown scales up from 0.9 and fades in over 100 ms.
     */
    init {
        val appear = AnimatorSet()
        appear.startDelay = 0
        appear.playTogether(
            ObjectAnimator.ofFloat(null, View.SCALE_X, 0.9f, 1.0f),
            ObjectAnimator.ofFloat(null, View.SCALE_Y, 0.9f, 1.0f),
            ObjectAnimator.ofFloat(null, View.ALPHA, 0.0f, 1.0f)
        )
        layoutTransition.setDuration(LayoutTransition.APPEARING, 100)
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appear)
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0)
    }

    private var coroutineScope: CoroutineScope? = null

    fun attach(
        inRootFrameLayout: FrameLayout?,
        inAttachedSearchBar: EditText?,
        inRecyclerViewContainer: ViewGroup?,
        inAdapter: InstantSearchAdapter<InstantSearchResult, *>?,
        inInstantSearchDimmingView: View?
    ) {
        // A second attach while already attached is ignored, so detach must run first. A null root
        // leaves this field unset, so a later attach is not blocked.
        if (rootFrameLayout != null) {
            return
        }
        rootFrameLayout = inRootFrameLayout
        rootFrameLayout?.addOnLayoutChangeListener(mOnLayoutChangeListener)
        attachedSearchBar = inAttachedSearchBar
        attachedSearchBar?.addTextChangedListener(changedTextWatcher)
        instantSearchRecyclerViewContainer = inRecyclerViewContainer
        instantSearchAdapter = inAdapter
        rootFrameLayout?.layoutTransition = layoutTransition
        instantSearchDimmingView = inInstantSearchDimmingView
        // Touching the dimmed area hides the dropdown and consumes the touch so it does not reach
        // the views beneath.
        instantSearchDimmingView?.setOnTouchListener { v, event ->
            forceHide = true
            updateInstantSearchVisibility()
            true // consumed
        }
        updateInstantSearchVisibility()
        coroutineScope = MainScope()
    }

    fun detach() {
        rootFrameLayout?.layoutTransition = null
        rootFrameLayout?.removeOnLayoutChangeListener(mOnLayoutChangeListener)
        rootFrameLayout = null
        attachedSearchBar?.removeTextChangedListener(changedTextWatcher)
        attachedSearchBar = null
        instantSearchRecyclerViewContainer?.visibility = View.GONE
        instantSearchRecyclerViewContainer = null
        instantSearchDimmingView?.visibility = View.GONE
        instantSearchDimmingView = null
        // Cancelling drops in-flight searches so their results never reach a detached adapter.
        coroutineScope?.cancel()
        coroutineScope = null
    }

    internal fun updateInstantSearchVisibility() {
        val container = instantSearchRecyclerViewContainer ?: return
        val adapter = instantSearchAdapter ?: return
        val instantSearchResults = adapter.instantSearchResultSet?.instantSearchResults
        // A missing result set or missing list counts as empty.
        val isEmpty = instantSearchResults?.isEmpty() != false
        val currentEditBarText = attachedSearchBar?.text.toString().trim()
        if (!forceHide && !isEmpty && currentEditBarText.isNotEmpty()) {
            container.visibility = View.VISIBLE
            // Raises the container above its siblings in the root frame.
            container.bringToFront()
            instantSearchDimmingView?.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
            instantSearchDimmingView?.visibility = View.GONE
        }
    }

    fun forceHide() {
        // The flag stays set until the next text change clears it.
        forceHide = true
        instantSearchAdapter?.instantSearchResultSet = InstantSearchResultSet(emptyList(), null)
        updateInstantSearchVisibility()
    }

    val isVisible: Boolean
        get() {
            val container = instantSearchRecyclerViewContainer ?: return false
            return container.visibility == View.VISIBLE
        }

    fun setInstantSearchSettingsProvider(inProvider: InstantSearchSettingsProvider) {
        instantSearchManager.setInstantSearchSettingsProvider(inProvider)
    }

    fun setShouldClearCache() {
        instantSearchManager.setShouldClearCache()
    }

    /**
     * Changes the bar text without starting a search; forceHide and the current visibility are
     * left as they were.
     */
    fun setTextOnSearchBarWithoutChangeTrigger(query: String) {
        attachedSearchBar?.removeTextChangedListener(changedTextWatcher)
        attachedSearchBar?.setText(query)
        attachedSearchBar?.addTextChangedListener(changedTextWatcher)
    }
}
