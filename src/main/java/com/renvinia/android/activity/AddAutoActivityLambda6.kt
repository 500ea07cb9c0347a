/*
 * Relays a layout change, with the view's new and old bounds, to a handler on AddAutoActivity for
 * index 0 and on MainLayoutActivity for any other index. The stored activity must be of the
 * matching type.
 */
package com.renvinia.android.activity

import android.view.View

// classId selects which layout change handler runs for the captured activity
class AddAutoActivityLambda6(val activity: RoboORMSherlockActivity, val classId: Int) : View.OnLayoutChangeListener {
   override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
      when (this.classId) {
         0 -> AddAutoActivity.lambdaGWyL34PEKRK5XSNn_5w_me6AYKw(this.activity as AddAutoActivity, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
         else -> MainLayoutActivity.lambdakSYSm7EQEVXbx22u3a83JfUnLiA(this.activity as MainLayoutActivity, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
      }
   }
}
