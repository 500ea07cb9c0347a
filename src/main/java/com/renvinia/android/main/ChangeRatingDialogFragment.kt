/*
 * Dialog that edits a rating with a slider that starts at initialRating. When OK is pressed it
 * hands the chosen value to its listener, and on Cancel it reports the cancel. initialRating must
 * be set before bindViews runs, because only there is it copied into the slider. The slider is the
 * only state read back when saving.
 */
package com.renvinia.android.main

import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.Button
import com.renvinia.R
import com.renvinia.android.fragment.OptionalFullscreenDialogFragment
import com.renvinia.android.view.NewRatingSliderView

class ChangeRatingDialogFragment : OptionalFullscreenDialogFragment() {

  interface ChangeRatingDialogFragmentListener {
    fun saveChangeRating(changeRatingDialogFragment: ChangeRatingDialogFragment, rating: Int)

    fun cancelChangeRatingDialogFragment(changeRatingDialogFragment: ChangeRatingDialogFragment)
  }

  var listener: ChangeRatingDialogFragmentListener? = null

  lateinit var ratingSliderView: NewRatingSliderView
  lateinit var clearButton: Button

  var initialRating = 0

  override fun getLayoutResourceID(): Int {
    return R.layout.fragment_template_rating_picker
  }

  override fun bindViews() {
    super.bindViews()

    ratingSliderView = getViewForID(R.id.ratingSliderView) as NewRatingSliderView
    clearButton = getViewForID(R.id.clearButton) as Button

    ratingSliderView.currentRating = initialRating

    // Clear sets the slider to 0 without saving, since the value is sent only when OK is pressed.
    clearButton.setOnClickListener {
      ratingSliderView.currentRating = 0
    }
  }

  override fun dismissOnTouchOutside(): Boolean {
    return true
  }

  override fun setDialogButtons(alertDialogBuilder: AlertDialog.Builder) {
    super.setDialogButtons(alertDialogBuilder)

    // Reads the slider at press time, so a reset made by Clear is included. When no listener is
    // set, neither button calls anything.
    alertDialogBuilder.setPositiveButton("OK") { _, _ -> listener?.saveChangeRating(this@ChangeRatingDialogFragment, ratingSliderView.currentRating) }
    alertDialogBuilder.setNeutralButton("Cancel") { _, _ -> listener?.cancelChangeRatingDialogFragment(this@ChangeRatingDialogFragment) }
  }

  override fun windowTitle(): String {
    return "Change Rating:"
  }

  override fun desiredDialogWidthDP(): Int {
    return 400
  }

  override fun desiredDialogHeightDP(): Int {
    // Width is fixed in dp, while height follows the content.
    return ViewGroup.LayoutParams.WRAP_CONTENT
  }

  override fun onBackPressed(): Boolean {
    return false
  }
}
