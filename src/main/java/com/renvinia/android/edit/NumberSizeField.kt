/*
 * Ties a suffixed whole-number field to one size definition. The caller's unit string becomes the
 * suffix, and saving stores the number through setUdfInt.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A whole-number size custom field, shown with its unit after it.
 */
@SuppressLint("ViewConstructor")
class NumberSizeField(
    context: Context,
    unit: String,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditUdfNumericalWithSuffixField<Collectible>(context, text, unit) {
  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking makes the suspending setter finish before saveToCollectible returns.
    runBlocking {
      collectible.setUdfInt(udfDefinition, getValue())
    }
  }
}
