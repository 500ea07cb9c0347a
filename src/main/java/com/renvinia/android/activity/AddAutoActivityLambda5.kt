/*
 * Holds no activity, so each of the five handlers it dispatches to works only from the view,
 * insets and initial padding it is handed.
 */
package com.renvinia.android.activity

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.renvinia.android.util.InitialPadding
import kotlin.jvm.functions.Function3

// classId selects which window insets handler runs
class AddAutoActivityLambda5(val classId: Int) : Function3<Any?, Any?, Any?, Any?> {
   /**
    * All three arguments are cast before the index is checked, so a wrong argument type fails the
    * same way whichever branch would have run.
    */
   override fun invoke(viewArg: Any?, insetsArg: Any?, paddingArg: Any?): Any? {
      val view = viewArg as View
      val insets = insetsArg as WindowInsetsCompat
      val padding = paddingArg as InitialPadding
      // Indexes 0 to 3 each have their own handler, and any other value goes to the pick lists
      // handler.
      return when (this.classId) {
         0 -> AddAutoActivity.lambdaaUm_1NbjL0q0stIpqyQz0b6gXpw(view, insets, padding)
         1 -> CloudSyncActivityBooks.lambdaOCtm9_rsbFSnGqbb20eetMzHnto(view, insets, padding)
         2 -> DesktopImportActivity.lambdaEaflEYQ5xl2CrAMxZovY_Yb6mbk(view, insets, padding)
         3 -> MainLayoutActivity.lambda9sddey7m7BEItQcuReXV_5AMNzI(view, insets, padding)
         else -> ManagePickListsActivity.lambdaYvN0kzKtb3R2mUt2dYnmz6vZ_DE(view, insets, padding)
      }
   }
}
