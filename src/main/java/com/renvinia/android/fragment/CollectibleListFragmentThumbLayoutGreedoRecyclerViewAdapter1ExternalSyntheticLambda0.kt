/*
 * Forwards each slider value change, with its slider, value and fromUser flag, to the
 * onSliderValueChange handler of one of two grid adapters. The two untyped arguments are stored as
 * given and cast only when an event arrives. Their order must therefore match the branch that
 * classId selects, or the casts throw.
 */
package com.renvinia.android.fragment

import com.google.android.material.slider.Slider

class CollectibleListFragmentThumbLayoutGreedoRecyclerViewAdapter1ExternalSyntheticLambda0(
    private val fragment: CollectibleListFragment,
    private val others: Any,
    private val others2: Any,
    private val classId: Int
) : Slider.OnChangeListener {
    override fun onValueChange(
        slider: Slider,
        value: Float,
        fromUser: Boolean,
    ) {
        // classId selects which adapter's handler this listener forwards to
        when (classId) {
            // For classId 0, others must be a ThumbLayoutGreedo and others2 the greedo adapter.
            0 -> {
                CollectibleListFragmentThumbLayoutGreedoRecyclerViewAdapter1.onSliderValueChange(
                    fragment,
                    others as CollectibleListFragment.ThumbLayoutGreedo,
                    others2 as CollectibleListFragmentThumbLayoutGreedoRecyclerViewAdapter1,
                    slider,
                    value,
                    fromUser
                )

            }

            else -> {
                // Any other classId takes this branch, and the argument roles swap: others is the
                // basic grid adapter and others2 the BasicThumbLayoutGrid.
                CollectibleListFragmentBasicThumbLayoutGridRecyclerViewAdapter1.onSliderValueChange(
                    fragment,
                    others as CollectibleListFragmentBasicThumbLayoutGridRecyclerViewAdapter1,
                    others2 as CollectibleListFragment.BasicThumbLayoutGrid,
                    slider,
                    value,
                    fromUser
                )
            }
        }
    }
}
