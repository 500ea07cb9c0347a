/*
 * Shows a list of horizontal bar values in a dialog, carrying both the title and the values in the
 * fragment's argument Bundle. newInstance stores them under the "title" and "values" keys. onStart
 * reads the values back and hands them to the scroller, and windowTitle reads the title, falling
 * back to "Title" when it is missing. The other overrides give the base dialog a fixed size,
 * layout and dismissal behaviour.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import com.renvinia.R
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.view.HorizontalBarGraphicValue
import com.renvinia.android.view.HorizontalBarScroller

open class HorizontalBarScrollerDialogFragment : OptionalFullscreenDialogFragment() {
    companion object {

        fun newInstance(title : String, values : List<HorizontalBarGraphicValue>) : HorizontalBarScrollerDialogFragment {
            val fragment = HorizontalBarScrollerDialogFragment()

            val args = Bundle()
            args.putString("title", title)
            // The list is copied into an ArrayList because putParcelableArrayList accepts only
            // that type.
            args.putParcelableArrayList("values", ArrayList(values))
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * The lookup runs once, on first access in onStart, and lazy keeps that result, null included,
     * for the fragment's lifetime.
     */
    private val horizontalBarScroller : HorizontalBarScroller? by lazy {
        getViewForID(R.id.horizontalBarGraphic) as HorizontalBarScroller?
    }

    override fun onStart() {
        super.onStart()

        // onStart runs on every start, so the values are pushed to the scroller again each time
        // the dialog becomes visible.
        arguments?.getParcelableArrayList<HorizontalBarGraphicValue>("values")?.let {
            horizontalBarScroller?.setGraphValues(it)
        }

        dialog?.window?.setBackgroundDrawableResource(R.drawable.statistics_background)
    }

    override fun onBackPressed() : Boolean {
        // Returning true after dismissing marks the back press as handled.
        dismiss()
        return true
    }

    override fun desiredDialogWidthDP() : Int {
        return 420
    }

    override fun desiredDialogHeightDP() : Int {
        return 800
    }

    override fun getLayoutResourceID() : Int {
        return R.layout.fragment_horizontalbarscroller
    }

    override fun dismissOnTouchOutside() : Boolean {
        return true
    }

    override fun windowTitle() : String {
        return arguments?.getString("title") ?: "Title"
    }
}
