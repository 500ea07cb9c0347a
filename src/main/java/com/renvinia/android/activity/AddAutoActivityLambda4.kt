/*
 * Adapts a three-argument function for window insets to one of two handlers: index 0 goes to
 * AddAutoActivity and any other index goes to MainLayoutActivity.
 */
package com.renvinia.android.activity

import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.renvinia.android.util.InitialPadding
import kotlin.jvm.functions.Function3

// classId selects which window insets handler runs for the captured activity
class AddAutoActivityLambda4(val activity: RoboORMSherlockActivity, val classId: Int) : Function3<Any?, Any?, Any?, Any?> {
   /**
    * Each argument is cast to View, WindowInsetsCompat and InitialPadding, and the handler's
    * return value is passed back unchanged as the function result.
    */
   override fun invoke(view: Any?, insets: Any?, padding: Any?): Any? {
      return when (this.classId) {
         0 -> AddAutoActivity.lambdaRl8KJwrVaG7jW9kqlODB6x_ruZ0(this.activity as AddAutoActivity, view as View, insets as WindowInsetsCompat, padding as InitialPadding)
         else -> MainLayoutActivity.lambdaLagdsFRP3IU3OMO8q7vXM6DXbSE(this.activity as MainLayoutActivity, view as View, insets as WindowInsetsCompat, padding as InitialPadding)
      }
   }
}
