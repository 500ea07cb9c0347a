/*
 * A percentage custom field whose decimal, shown before a fixed "%" suffix, is written into the
 * collectible under its definition on save.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A decimal percentage custom field, shown with a "%" suffix.
 */
@SuppressLint("ViewConstructor")
class DecimalPercentageUdfField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditUdfDecimalWithSuffixField<Collectible>(context, text, "%") {
  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking makes the save wait until the value is stored.
    runBlocking {
      collectible.setUdfDecimal(udfDefinition, getValue())
    }
  }
}
