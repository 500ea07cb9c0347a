/*
 * Forwards a view click to one of three handlers picked by the integer index. The stored target is
 * cast to the class that owns the chosen handler, so a mismatched pair throws ClassCastException.
 */
package com.renvinia.android.activity

import android.view.View

// classId selects which click handler runs for the captured target
class AddAutoActivityLambda2(val classId: Int, val target: Any?) : View.OnClickListener {
   override fun onClick(view: View) {
      when (classId) {
         0 -> AddAutoActivity.lambdaR4IhgHmK9QBQCk1gLUMYlSzFoqA(target as AddAutoActivity, view)
         1 -> AddAutoActivity.lambdazy8QzEJG9bF5bcRmNJ_KRVZ3fWo(target as AddAutoActivity, view)
         else -> SelectionMenuDialogFragmentBooks.lambdaln5VsCaQmfra308GZGiNc7wCEq4(target as SelectionMenuDialogFragmentBooks, view)
      }

   }
}
