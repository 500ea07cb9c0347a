/*
 * Ties a prefixed whole-number field to one custom field definition. The currency symbol becomes
 * the base field's prefix text, and saving stores the number through setUdfInt.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A whole-number currency custom field, shown with the currency symbol in front.
 */
@SuppressLint("ViewConstructor")
class NumberCurrencyUdfField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String,
    currencySymbol: String
) : EMEditUdfNumericalWithPrefixField<Collectible>(context, text, currencySymbol) {
  override fun saveToCollectible(collectible: Collectible) {
    // The suspending setter runs to completion on the calling thread before saveToCollectible
    // returns.
    runBlocking {
      collectible.setUdfInt(udfDefinition, getValue())
    }
  }
}
