/*
 * A subclass supplies the nine abstract values, and onViewCreated copies them into the
 * addauto_onboarding_popup layout and wires the two button rows. A press on either button reports
 * that button's tab index, together with the state of the don't-show box at that moment, to the
 * listener. Nothing in this fragment dismisses the dialog, so closing it is left to whoever
 * receives the call; with no listener set, a press does nothing.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.renvinia.R

/**
 * Asks how the user wants to add items: each button stands for a tab of the add screen. A
 * subclass gives the texts, icons and tab indexes; the choice goes to the listener.
 */
abstract class ChooseAddTabDialogFragment : DialogFragment() {

  interface Listener {
    fun onboardingDialogShouldCloseWithTabIndex(fragment: ChooseAddTabDialogFragment, tabIndex: Int, dontShowAgain: Boolean)
  }

  var listener: Listener? = null

  abstract val titleText: String
  abstract val topText: String
  abstract val howToAddText: String
  abstract val leftButtonText: String
  abstract val leftButtonImageResourceId: Int
  abstract val leftButtonTabIndex: Int
  abstract val rightButtonText: String
  abstract val rightButtonImageResourceId: Int
  abstract val rightButtonTabIndex: Int

  /**
   * Null until onViewCreated runs, and it is looked up without !!; while it is null,
   * isDontShowToggled reads false.
   */
  private var dontShowCheckBox: CheckBox? = null

  /** Whether the "don't show this again" box is ticked. */
  val isDontShowToggled: Boolean
    get() = dontShowCheckBox?.isChecked ?: false

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.addauto_onboarding_popup, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The abstract values are read here, so a subclass must have them ready by view creation; each
    // !! throws if the layout lacks that id.
    view.findViewById<TextView>(R.id.titleTextView)!!.text = titleText
    view.findViewById<TextView>(R.id.topTextView)!!.text = topText
    view.findViewById<TextView>(R.id.howToAddTextView)!!.text = howToAddText
    dontShowCheckBox = view.findViewById(R.id.dontShowCheckBox)

    view.findViewById<ImageView>(R.id.leftImageView)!!.setImageResource(leftButtonImageResourceId)
    view.findViewById<TextView>(R.id.leftTextView)!!.text = leftButtonText
    view.findViewById<LinearLayout>(R.id.leftButton)!!.setOnClickListener {
      // isDontShowToggled is read at click time, so ticking the box after the dialog opens still
      // counts.
      listener?.onboardingDialogShouldCloseWithTabIndex(this, leftButtonTabIndex, isDontShowToggled)
    }

    view.findViewById<ImageView>(R.id.rightImageView)!!.setImageResource(rightButtonImageResourceId)
    view.findViewById<TextView>(R.id.rightTextView)!!.text = rightButtonText
    view.findViewById<LinearLayout>(R.id.rightButton)!!.setOnClickListener {
      listener?.onboardingDialogShouldCloseWithTabIndex(this, rightButtonTabIndex, isDontShowToggled)
    }
  }
}
