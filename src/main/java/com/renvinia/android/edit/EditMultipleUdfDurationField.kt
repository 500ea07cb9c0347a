/*
 * Duration input that, on save, stores its value as an integer in one user-defined field of the
 * given collectible.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

@SuppressLint("ViewConstructor")
class EditMultipleUdfDurationField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditDurationField<Collectible>(context, text) {

  override fun saveToCollectible(collectible: Collectible) {
    // The calling thread is blocked until the suspending setter returns.
    runBlocking {
      collectible.setUdfInt(udfDefinition, getValue())
    }
  }
}
