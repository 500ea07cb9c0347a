/*
 * Shows a single-choice dialog of the Dimensions entries with the current one preselected. The
 * picked entry's id goes to the parent FragmentManager as a fragment result. Callers create it
 * through newInstance, which puts the current id in the arguments, and listen on REQUEST_KEY for
 * RESULT_BUNDLE_KEY. Cancelling sends no result.
 */
package com.renvinia.android.preferences

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.renvinia.android.enums.Dimensions

class DimensionsDialogFragment : DialogFragment()
{
  @Suppress("SameParameterValue")
  companion object
  {
    const val REQUEST_KEY = "DimensionsRequestKey"
    const val RESULT_BUNDLE_KEY = "selected_dimension_id"
    private const val ARG_CURRENT_ID = "current_id"

    fun newInstance(currentDimension: Dimensions): DimensionsDialogFragment
    {
      return DimensionsDialogFragment().apply {
        arguments = Bundle().apply {
          putInt(ARG_CURRENT_ID, currentDimension.id)
        }
      }
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
  {
    val options = Dimensions.entries.toTypedArray()
    val items = Array(options.size) { index -> options[index].displayName }
    // With no arguments, the MM id is used.
    val id = arguments?.getInt(ARG_CURRENT_ID) ?: Dimensions.MM.id
    // An id that matches no entry gives -1, so no item starts checked.
    val selected = options.indexOfFirst { d -> d.id == id }
    return AlertDialog.Builder(requireContext()).apply {
      setTitle("Show book dimensions as:")
      setSingleChoiceItems(items, selected) { _, index ->
        val dimension = options[index]
        parentFragmentManager.setFragmentResult(REQUEST_KEY, Bundle().apply {
          putInt(RESULT_BUNDLE_KEY, dimension.id)
        })
        dismiss()
      }
      setNegativeButton(android.R.string.cancel, null)
    }.create()
  }
}
