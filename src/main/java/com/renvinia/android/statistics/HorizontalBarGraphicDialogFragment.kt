/*
 * Dialog that shows a horizontal bar graphic built from its arguments. newInstance stores the
 * title and values in a Bundle. onStart reads the values back into the graphic, and windowTitle
 * reads the title. The layout's views are looked up lazily through getViewForID, the back button
 * dismisses the dialog, and so does a touch outside it.
 */
package com.renvinia.android.statistics

import android.os.Bundle
import android.widget.ScrollView
import com.renvinia.R
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.view.HorizontalBarGraphic
import com.renvinia.android.view.HorizontalBarGraphicValue
import java.util.ArrayList

open class HorizontalBarGraphicDialogFragment : OptionalFullscreenDialogFragment() {
    /**
     * Looked up on first access. A null result makes the calls that use it do nothing.
     */
    private val scrollView: ScrollView? by lazy { getViewForID(R.id.scrollView) as ScrollView? }
    private val horizontalBarGraphic: HorizontalBarGraphic? by lazy { getViewForID(R.id.horizontalBarGraphic) as HorizontalBarGraphic? }

    override fun getLayoutResourceID(): Int {
        return R.layout.fragment_horizontalbargraphic
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the values are reapplied each time the dialog starts. Without
        // arguments, null is passed on.
        horizontalBarGraphic?.setGraphValues(arguments?.getParcelableArrayList("values"))
    }
    
    override fun dismissOnTouchOutside() = true

    /**
     * "Title" is shown only when no title argument was stored.
     */
    override fun windowTitle() = arguments?.getString("title") ?: "Title"

    override fun desiredDialogWidthDP() = 420

    override fun desiredDialogHeightDP() = 600

    override fun onBackPressed(): Boolean {
        dismiss()
        // Returning true reports the back press as handled after dismissing.
        return true
    }

    companion object {
        fun newInstance(title: String, values: List<HorizontalBarGraphicValue>): HorizontalBarGraphicDialogFragment {
            val fragment = HorizontalBarGraphicDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            // The values are copied into an ArrayList because putParcelableArrayList accepts only
            // that type.
            args.putParcelableArrayList("values", ArrayList(values))
            fragment.arguments = args
            return fragment
        }
    }
}
