/*
 * Switch that, on save, stores its on/off state as a boolean in one user-defined field of the
 * given collectible.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

@SuppressLint("ViewConstructor")
class EditMultipleUdfSwitchField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditSwitchView<Collectible>(context, text) {

  override fun saveToCollectible(collectible: Collectible) {
    // The save waits here until the suspending setter has finished.
    runBlocking {
      collectible.setUdfBoolean(udfDefinition, getValue())
    }
  }
}
