/*
 * Hands out the activity's default ViewModel factory as a no-argument function, read each time it
 * is invoked.
 */
package com.renvinia.android.manageudf

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelProviderFactory(
    private val activity: ComponentActivity,
) : Function0<ViewModelProvider.Factory> {

    override fun invoke() = activity.defaultViewModelProviderFactory

}
