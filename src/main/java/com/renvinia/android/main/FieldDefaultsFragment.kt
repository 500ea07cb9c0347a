/*
 * Base for field-defaults editors. The inflated layout provides a frame, and subclasses build
 * their views and return a hierarchy that is added into that frame before their initial values are
 * filled in. Values are written back in onPause, but only while the host activity is finishing.
 * Picker dialogs requested through the look-up listener are shown as child fragments.
 */
package com.renvinia.android.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.renvinia.R
import com.renvinia.android.edit.LookUpItemPickerListener
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment
import com.renvinia.android.fragment.RoboORMSherlockFragment

abstract class FieldDefaultsFragment : RoboORMSherlockFragment(), LookUpItemPickerListener {
    private lateinit var rootFrameLayout: FrameLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_fielddefaults_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootFrameLayout = view.findViewById<View>(R.id.root_framelayout) as FrameLayout

        // Order matters here: initializeViewsWith runs before getViewHierarchyWith and
        // setInitialValues, so subclasses can create their views first and then place and fill
        // them.
        initializeViewsWith(view.context)
        rootFrameLayout.addView(getViewHierarchyWith(view.context))

        setInitialValues()
    }

    abstract fun getViewHierarchyWith(context: Context): View
    abstract fun initializeViewsWith(context: Context)
    abstract fun setInitialValues()
    abstract fun saveValues()

    override fun onPause() {
        super.onPause()

        // Values are only saved when the screen is being closed
        if (activity != null && activity!!.isFinishing) {
            // A rotation or leaving the app pauses without finishing, so no save happens then.
            saveValues()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun popUpFragment(fragment: RoboORMSherlockDialogFragment, tag: String) {
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        fragment.show(childFragmentManager, tag)
    }
}
