/*
 * Look-up input for one user-defined field that hands an EditMultipleFragment listener to its base
 * class and, on save, stores its text as a single look-up item on the given collectible.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

@SuppressLint("ViewConstructor")
class EditMultipleUdfLookUpField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String,
    listener: EditMultipleFragment<*>.UdfLookUpItemFieldListener
) : EMEditLookUpItem<Collectible>(context, text, listener) {

  override fun saveToCollectible(collectible: Collectible) {
    runBlocking {
      // A null value becomes an item built from an empty string, so a look-up item is still set.
      val selectedItem = SimpleLookupItem(getValue() ?: "")
      collectible.setUdfLookupSingle(udfDefinition, selectedItem)
    }
  }
}
