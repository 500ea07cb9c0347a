/*
 * Passes every layout change of a view, with its new and old bounds, to
 * ThumbLayoutGreedo.onLayoutChanged, together with the greedo layout and the fragment captured at
 * construction.
 */
package com.renvinia.android.fragment

import android.view.View

class CollectibleListFragmentThumbLayoutGreedoExternalSyntheticLambda1(
    private val fragment: CollectibleListFragment,
    private val greedo: CollectibleListFragment.ThumbLayoutGreedo,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        CollectibleListFragment.ThumbLayoutGreedo.onLayoutChanged(
            greedo,
            fragment,
            v,
            left,
            top,
            right,
            bottom,
            oldLeft,
            oldTop,
            oldRight,
            oldBottom
        )
    }
}
