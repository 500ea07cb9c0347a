/*
 * Maps a drop-down choice back to a lookup item. setOptions fills the adapter with an empty entry
 * followed by the option names, and saving turns the value back into the matching option.
 */
package com.renvinia.android.edit

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ArrayAdapter
import com.renvinia.android.database.SimpleLookupItem
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import kotlinx.coroutines.runBlocking

/**
 * A custom field picked from a drop-down of the definition's items. The first entry is empty and
 * clears the value.
 */
@SuppressLint("ViewConstructor")
class SelectUdfField private constructor(
    context: Context,
    private val udfDefinition: UdfDefinitionBase,
    text: String,
    private val adapter: ArrayAdapter<String>
) : EMEditSpinnerView<Collectible>(context, text, adapter) {

  /**
   * Keeps the same order as the adapter entries after the leading empty one, so entry p matches
   * options[p - 1].
   */
  private var options: List<SimpleLookupItem> = emptyList()

  /**
   * Starts the adapter with just the empty entry, so there is a blank choice before setOptions
   * runs.
   */
  constructor(context: Context, udfDefinition: UdfDefinitionBase, text: String) :
      this(context, udfDefinition, text, ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, mutableListOf("")))

  fun setOptions(options: List<SimpleLookupItem>) {
    this.options = options
    // Clearing first stops repeated calls from stacking old names, and the empty entry is added
    // back in front.
    adapter.clear()
    adapter.add("")
    adapter.addAll(options.map { it.displayName })
  }

  override fun saveToCollectible(collectible: Collectible) {
    runBlocking {
      // With options A and B, a value of 2 picks B. A value of 0 gives index -1, and getOrNull
      // returns null for that, as it does past the list end.
      collectible.setUdfLookupSingle(udfDefinition, options.getOrNull(getValue() - 1))
    }
  }
}
