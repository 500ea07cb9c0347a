/*
 * Ties a suffixed whole-number field to one custom field definition, with the suffix fixed to "%".
 * Saving stores the number through setUdfInt.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A whole-number percentage custom field, shown with a "%" suffix.
 */
@SuppressLint("ViewConstructor")
class NumberPercentageUdfField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditUdfNumericalWithSuffixField<Collectible>(context, text, "%") {
  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking waits for the suspending setter, so the value is set when this method returns.
    runBlocking {
      collectible.setUdfInt(udfDefinition, getValue())
    }
  }
}
