/*
 * Hands out the activity's ViewModelStore as a no-argument function, read on each invocation.
 */
package com.renvinia.android.manageudf

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    private val activity: ComponentActivity,
) : Function0<ViewModelStore> {

    override fun invoke() = activity.viewModelStore

}
