/*
 * Returns the activity's view model store, so view models are scoped to that activity.
 */
package com.renvinia.android.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider constructor(
  private val thisViewModels: ComponentActivity,
) : Function0<ViewModelStore> {
  override fun invoke(): ViewModelStore = thisViewModels.viewModelStore
}
