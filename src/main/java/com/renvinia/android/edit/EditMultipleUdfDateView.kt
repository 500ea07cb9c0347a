/*
 * Turns the day, month and year held by the inherited date view into a custom field value of the
 * given definition on a collectible.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.SimpleDate
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A date custom field; with no year entered the date is cleared.
 */
@SuppressLint("ViewConstructor")
class EditMultipleUdfDateView(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditDateView<Collectible>(context, text) {
  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking holds the calling thread until setUdfDate finishes, so the value is set when
    // saveToCollectible returns.
    runBlocking {
      collectible.setUdfDate(udfDefinition, if (year > 0) SimpleDate(year, month, day) else null)
    }
  }
}
