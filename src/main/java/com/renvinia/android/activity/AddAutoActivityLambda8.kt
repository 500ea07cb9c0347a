/*
 * Handles a dialog button press by passing the captured checkbox and activity, plus the dialog and
 * the pressed button, to one of two AddAutoActivity handlers chosen by the index.
 */
package com.renvinia.android.activity

import android.content.DialogInterface
import android.widget.CheckBox

// classId selects which dialog button handler runs
class AddAutoActivityLambda8(
   val box: CheckBox,
   val activity: AddAutoActivity,
   val classId: Int
) : DialogInterface.OnClickListener {
   override fun onClick(dialog: DialogInterface, which: Int) {
      when (this.classId) {
         0 -> AddAutoActivity.lambdaCxO4TdnUPLjJkCeyrG2VJ5y1Dic(this.box, this.activity, dialog, which)
         else -> AddAutoActivity.lambdaVXR6op3AaOkIDnNhWysVxFrGOLI(this.box, this.activity, dialog, which)
      }
   }
}
