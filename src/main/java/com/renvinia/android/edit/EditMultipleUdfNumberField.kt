/*
 * Number input that, on save, writes its integer value into one user-defined field of the given
 * collectible.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

@SuppressLint("ViewConstructor")
class EditMultipleUdfNumberField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditNumberField<Collectible>(context, text) {

  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking holds the calling thread until the suspending setter finishes.
    runBlocking {
      collectible.setUdfInt(udfDefinition, getValue())
    }
  }
}
