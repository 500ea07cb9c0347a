package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A custom field whose options are shown as a button group; the picked option is stored.
 */
@SuppressLint("ViewConstructor")
class ButtonGroupUdfField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String
) : EMEditButtonGroupField<Collectible>(context, text) {
  override fun saveToCollectible(collectible: Collectible) {
    runBlocking {
      collectible.setUdfLookupSingle(udfDefinition, getValue())
    }
  }
}
