/*
 * Extends the add-tab dialog with a third, middle button. Subclasses supply its icon, label and
 * target tab through the abstract properties. onCreateView inflates the three-button layout.
 * onViewCreated binds the middle views after the parent's setup, and a tap passes the tab index
 * and the don't-show toggle to the listener.
 */
package com.renvinia.android.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvinia.R

abstract class ChooseAddTabThreeButtonDialogFragment : ChooseAddTabDialogFragment() {
  abstract val middleButtonText: String
  abstract val middleButtonResourceId: Int
  abstract val middleButtonTabIndex: Int

  private lateinit var middleButton: LinearLayout
  private lateinit var middleImageView: ImageView
  private lateinit var middleTextView: TextView

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.addauto_onboarding_popup_3_buttons, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The !! makes a layout that lacks these ids fail here, at view creation.
    middleButton = view.findViewById(R.id.middleButton)!!
    middleImageView = view.findViewById(R.id.middleImageView)!!
    middleTextView = view.findViewById(R.id.middleTextView)!!

    middleImageView.setImageResource(middleButtonResourceId)
    middleTextView.text = middleButtonText
    middleButton.setOnClickListener {
      // isDontShowToggled is read at tap time, so it reflects the toggle's state at that moment.
      listener?.onboardingDialogShouldCloseWithTabIndex(this, middleButtonTabIndex, isDontShowToggled)
    }
  }
}
