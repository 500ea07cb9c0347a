/*
 * Supplies the activity's default view model factory, read again on each invocation.
 */
package com.renvinia.android.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider constructor(
  private val thisViewModels: ComponentActivity,
) : Function0<ViewModelProvider.Factory> {
  override fun invoke(): ViewModelProvider.Factory = thisViewModels.defaultViewModelProviderFactory
}
