/*
 * A currency custom field: the entered decimal is shown after a currency-symbol prefix and, on
 * save, written into the collectible under its custom-field definition.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A decimal currency custom field, shown with the currency symbol in front.
 */
@SuppressLint("ViewConstructor")
class DecimalCurrencyUdfField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String,
    currencySymbol: String
) : EMEditUdfDecimalWithPrefixField<Collectible>(context, text, currencySymbol) {
  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking holds the calling thread until setUdfDecimal has completed.
    runBlocking {
      collectible.setUdfDecimal(udfDefinition, decimalValue)
    }
  }
}
