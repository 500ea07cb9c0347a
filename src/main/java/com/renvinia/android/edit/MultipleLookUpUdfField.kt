/*
 * Ties a multi-value custom field to one definition and writes its list back when saved. Each
 * entered name is wrapped as a SimpleLookupItem, in the order getValues() gives them.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A list-type custom field (tags, checklist, names, persons): the chosen names replace the
 * collectible's list.
 */
@SuppressLint("ViewConstructor")
class MultipleLookUpUdfField(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    title: String,
    fieldName: String,
    numCollectibles: Int,
    collectibleName: String,
    listener: EditMultipleFragment<*>.UdfMultipleLookUpItemFieldListener
) : EMEditMultipleLookUpItem<Collectible>(context, title, fieldName, numCollectibles, collectibleName, listener) {
  override fun saveToCollectible(collectible: Collectible) {
    // runBlocking holds the calling thread until the suspending setter returns, so the collectible
    // already holds the new list when saveToCollectible ends.
    runBlocking {
      collectible.setUdfLookupMulti(udfDefinition, getValues().map { SimpleLookupItem(it) })
    }
  }
}
