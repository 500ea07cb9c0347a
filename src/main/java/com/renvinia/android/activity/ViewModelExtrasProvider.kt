/*
 * Supplies creation extras for a view model: the producer's result when it is non-null, otherwise
 * the activity's default extras.
 */
package com.renvinia.android.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProvider constructor(
  private val extrasProducer: (() -> CreationExtras?)?,
  private val thisViewModels: ComponentActivity,
) : Function0<CreationExtras> {
  override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: thisViewModels.defaultViewModelCreationExtras
}
