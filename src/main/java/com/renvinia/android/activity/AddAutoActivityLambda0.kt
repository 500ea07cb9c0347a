/*
 * Routes one activity result to a handler on AddAutoActivity or MainLayoutActivity, chosen by the
 * integer given at construction. Each branch casts both the stored activity and the result to the
 * types that handler expects. The classId and the activity passed in must therefore match, or the
 * cast throws ClassCastException.
 */
package com.renvinia.android.activity

import androidx.activity.result.ActivityResultCallback
import com.renvinia.android.edit.EditActivity
import com.renvinia.android.fragment.FolderActivity
import com.renvinia.android.main.SortOptionsActivity
import com.renvinia.android.manageudf.ManageUdfDefinitionsActivity
import com.renvinia.android.preferences.CLZPreferenceActivity
import com.squareup.seismic.ShakeDetector

// classId selects which activity result handler receives the result
class AddAutoActivityLambda0(val activity: RoboORMSherlockActivity, val classId: Int) : ActivityResultCallback<Any?>, ShakeDetector.Listener {
    override fun onActivityResult(result: Any?) {
        when(this.classId) {
            // Only index 0 is bound to AddAutoActivity. Indexes 1 to 5 each have their own
            // MainLayoutActivity handler, and any other value, negatives included, falls to the
            // final preferences-output branch.
            0 -> AddAutoActivity.lambdaFNZJEB7SZwitcNOwR50nLCOFm3c(this.activity as AddAutoActivity, result as EditActivity.EditActivityOutput)
            1 -> MainLayoutActivity.lambdaxPwKN25jV16XE3UxXC0bZ48_pJM(this.activity as MainLayoutActivity, result as Boolean)
            2 -> MainLayoutActivity.lambdax3doiyc8ZupKWXQaDhV5AcaMIEA(this.activity as MainLayoutActivity, result as Boolean)
            3 -> MainLayoutActivity.lambda9Vldfrt6cJXQEmhAYMcGfTXZ23k(this.activity as MainLayoutActivity, result as SortOptionsActivity.SortOptionsActivityOutput)
            4 -> MainLayoutActivity.lambdalXzP1fUqQx3CSmG_63Hu26b4xJc(this.activity as MainLayoutActivity, result as FolderActivity.FolderActivityOutput)
            5 -> MainLayoutActivity.lambdaXvCNBvZ7VGfrDBCdpMs41FbiI8g(this.activity as MainLayoutActivity, result as ManageUdfDefinitionsActivity.ActivityOutput)
            else -> MainLayoutActivity.lambdayW5h8_0pJsGcTDonGRn81BXDbks(this.activity as MainLayoutActivity, result as CLZPreferenceActivity.Output)
        }

    }

    /**
     * The shake callback takes no action here.
     */
    override fun hearShake() {
    }
}
