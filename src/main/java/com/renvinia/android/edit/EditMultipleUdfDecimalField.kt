/*
 * Decimal input that, on save, writes its value to one user-defined field of the given
 * collectible.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking
import java.math.BigDecimal

@SuppressLint("ViewConstructor")
class EditMultipleUdfDecimalField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditDecimalField<Collectible>(context, text) {

  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking makes the save wait for the suspending setter, so the calling thread is blocked.
    runBlocking {
      // A null decimalValue is stored as zero.
      collectible.setUdfDecimal(udfDefinition, decimalValue ?: BigDecimal.ZERO)
    }
  }
}
