/*
 * Abstract dialog fragment shown after collectibles are added. It inflates a fixed popup layout,
 * binds its views in onViewCreated and fills the four texts from abstract methods that subclasses
 * supply. It then reports which of its two buttons was pushed to an optional Listener, together
 * with the state of the don't-show-again checkbox. numCollectibles must be set before the view is
 * created, because onViewCreated reads it only once to build the title and top text.
 */
package com.renvinia.android.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.renvinia.R
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment

abstract class AfterAddingPopUpDialogFragment : RoboORMSherlockDialogFragment() {

    /**
     * Optional; when it is null, button presses do nothing.
     */
    var listener: Listener? = null
    /**
     * Defaults to 1; changing it after onViewCreated does not update the texts already shown.
     */
    var numCollectibles = 1

    interface Listener {
        fun didPushAddMoreCollectiblesButton(fragment: AfterAddingPopUpDialogFragment, isDontShowChecked: Boolean)
        fun didPushViewMyCollectiblesButton(fragment: AfterAddingPopUpDialogFragment, isDontShowChecked: Boolean)
    }

    /**
     * Reads the lateinit checkbox directly, so calling it before onViewCreated has run throws
     * UninitializedPropertyAccessException.
     */
    fun getIsDontShowToggled(): Boolean = dontShowThisAgainCheckBox.isChecked

    private lateinit var titleTextView: TextView
    private lateinit var topTextView: TextView
    private lateinit var viewMyCollectiblesButton: View
    private lateinit var viewMyTextView: TextView
    private lateinit var addMoreCollectiblesButton: View
    private lateinit var addMoreCollectiblesTextView: TextView
    private lateinit var dontShowThisAgainContainer: View
    private lateinit var dontShowThisAgainCheckBox: CheckBox
    private lateinit var dontShowThisAgainTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.addauto_afteradding_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! makes a layout without this id fail here, when the view is bound, rather than on
        // first use.
        titleTextView = view.findViewById(R.id.titleTextView)!!
        topTextView = view.findViewById(R.id.topTextView)!!
        viewMyCollectiblesButton = view.findViewById(R.id.viewMyCollectiblesButton)!!
        viewMyTextView = view.findViewById(R.id.viewMyTextView)!!
        addMoreCollectiblesButton = view.findViewById(R.id.addMoreCollectiblesButton)!!
        addMoreCollectiblesTextView = view.findViewById(R.id.addMoreCollectiblesTextView)!!
        dontShowThisAgainContainer = view.findViewById(R.id.dontShowThisAgainContainer)!!
        dontShowThisAgainCheckBox = view.findViewById(R.id.dontShowThisAgainCheckBox)!!
        dontShowThisAgainTextView = view.findViewById(R.id.dontShowThisAgainTextView)!!

        titleTextView.text = getTitleTextForNumCollectibles(numCollectibles)
        topTextView.text = getTopTextForNumCollectibles(numCollectibles)
        viewMyTextView.text = getViewMyText()
        addMoreCollectiblesTextView.text = getAddMoreCollectiblesText()

        // Tapping anywhere in the container, not only on the box itself, flips the checkbox.
        dontShowThisAgainContainer.setOnClickListener { dontShowThisAgainCheckBox.toggle() }
        // The checkbox is read at click time, so the listener always gets its current state.
        addMoreCollectiblesButton.setOnClickListener { listener?.didPushAddMoreCollectiblesButton(this@AfterAddingPopUpDialogFragment, dontShowThisAgainCheckBox.isChecked) }
        viewMyCollectiblesButton.setOnClickListener { listener?.didPushViewMyCollectiblesButton(this@AfterAddingPopUpDialogFragment, dontShowThisAgainCheckBox.isChecked) }
    }

    /**
     * Gets the headline text to display based on how many collectibles were added.
     * @param num Added collectibles.
     * @return The string to display.
     */
    abstract fun getTitleTextForNumCollectibles(num: Int): String

    /**
     * Gets the text shown under the title for the given count; it is called once, from
     * onViewCreated.
     */
    abstract fun getTopTextForNumCollectibles(num: Int): String

    /**
     * Label texts for the two buttons, read once when the view is created.
     */
    abstract fun getViewMyText(): String
    abstract fun getAddMoreCollectiblesText(): String
}
