/*
 * Ties a single-line text field to one custom field definition and stores its text through
 * setUdfString when saved.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A single-line text custom field.
 */
@SuppressLint("ViewConstructor")
class TextUdfField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditTextField<Collectible>(context, text) {
  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking makes the suspending string setter finish before saveToCollectible returns.
    runBlocking {
      collectible.setUdfString(udfDefinition, getValue())
    }
  }
}
