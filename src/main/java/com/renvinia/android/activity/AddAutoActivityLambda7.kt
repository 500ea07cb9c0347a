package com.renvinia.android.activity

// classId selects which runnable body runs for the captured activity
class AddAutoActivityLambda7(val activity: RoboORMSherlockActivity, val classId: Int) : Runnable {
   override fun run() {
      // Any id other than 0 needs a ManagePickListsActivity, or the cast throws.
      when (this.classId) {
         0 -> AddAutoActivity.lambdaislWAMcHqtBFDB4csh9_aKoJchk(this.activity as AddAutoActivity)
         else -> ManagePickListsActivity.lambda08SDo7rosuCXMcOKFOZT9qhvG5c(this.activity as ManagePickListsActivity)
      }
   }
}
