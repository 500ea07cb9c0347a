/*
 * Multi-line text input that, on save, writes its text as a string into one user-defined field of
 * the given collectible.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

@SuppressLint("ViewConstructor")
class EditMultipleUdfTextField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditMultipleLineTextField<Collectible>(context, text) {

  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking blocks the save until the suspending setter completes.
    runBlocking {
      collectible.setUdfString(udfDefinition, getValue())
    }
  }
}
