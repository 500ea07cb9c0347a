/*
 * Shows a quick-fill field picker inside a dialog that is sized from the screen. The view is
 * inflated, the toolbar gets its title, and the picker fragment supplied by the subclass is added
 * as a child under a fixed tag unless one is already there. On every resume, and after every
 * configuration change, the dialog window is set to 540dp wide (capped at 95% of the available
 * width) and 95% of the available height. After a configuration change the resize waits for the
 * activity's decor view to finish its next layout, so that the new dimensions are the ones read.
 */
package com.renvinia.android.add

import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.renvinia.R
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment

abstract class PreFillFieldPickerDialogFragment : RoboORMSherlockDialogFragment() {

    abstract fun getAlwaysShowText(): String?
    abstract fun getQuickFillFieldPickerFragment(): QuickFillFieldPickerFragment

    companion object {
        val FRAGMENT_TAG_PICKER: String = "FRAGMENT_TAG_PICKER"
    }

    /**
     * The decor view's real height is used once it has been laid out. Before that (height 0), or
     * with no activity, it falls back to the configuration's screenHeightDp converted to pixels.
     * For example, a height of 2000 px gives 1900.
     */
    private fun getCurrentAlmostFullScreenHeight(configuration: Configuration): Int {
        var height: Int = activity?.window?.decorView?.height ?: 0
        if (height <= 0)
            height = OptionalFullscreenDialogFragment.convertDpToPixel(configuration.screenHeightDp.toFloat(), context).toInt()

        return ((height) * 0.95).toInt()
    }

    /**
     * This mirrors the height calculation but uses screenWidthDp for the fallback. For example, a
     * width of 1080 px gives 1026.
     */
    private fun getCurrentAlmostFullScreenWidth(configuration: Configuration): Int {
        var width = activity?.window?.decorView?.width ?: 0
        if (width <= 0)
            width = OptionalFullscreenDialogFragment.convertDpToPixel(configuration.screenWidthDp.toFloat(), context).toInt()

        return ((width) * 0.95).toInt()
    }

    private fun setDialogSizeForConfig(configuration: Configuration)
    {
        // Before the dialog exists there is no window to size, so the call does nothing.
        if (dialog != null ) {
            var desiredWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 540f, resources.displayMetrics
            ).toInt()

            // On narrow screens the 540dp target is clamped. At density 3 it is 1620 px, which
            // exceeds 1026 px on a 1080 px screen, so the dialog gets 1026 px.
            if (desiredWidth > getCurrentAlmostFullScreenWidth(configuration))
                desiredWidth = getCurrentAlmostFullScreenWidth(configuration)

            val desiredHeight = getCurrentAlmostFullScreenHeight(configuration)
            dialog?.getWindow()?.setLayout(desiredWidth, desiredHeight)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // setLayout takes absolute pixels, so the size is recomputed when the screen dimensions
        // change, once the decor view has been laid out with the new size.
        val decorView = activity?.window?.decorView
        if (decorView == null) {
            setDialogSizeForConfig(newConfig)
            return
        }
        decorView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself so that it resizes only once, on the first layout
                // after the change. The isAdded check skips the resize if the fragment was
                // detached in the meantime.
                v.removeOnLayoutChangeListener(this)
                if (isAdded)
                    setDialogSizeForConfig(newConfig)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quickfillfieldpickerdialog, container, false)
    }

    override fun onResume() {
        super.onResume()

        val config = getResources().getConfiguration()
        setDialogSizeForConfig(config)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!

        toolbar.setTitle("Select Pre-fill Fields")

        var pickerFragment = getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_PICKER)

        // After recreation, the child fragment manager restores the picker under this tag. A new
        // one is added only when none is found, so the picker is never added twice.
        if (pickerFragment !is QuickFillFieldPickerFragment) {
            val quickFillFieldPickerFragment = getQuickFillFieldPickerFragment()
            getChildFragmentManager().beginTransaction()
                .add(R.id.root_framelayout, quickFillFieldPickerFragment, FRAGMENT_TAG_PICKER)
                .commit()
        }
    }
}
