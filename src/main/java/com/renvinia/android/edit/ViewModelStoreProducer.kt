/*
 * Returns the activity's ViewModelStore on each call, so ViewModels kept there share the
 * activity's scope.
 */
package com.renvinia.android.edit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
