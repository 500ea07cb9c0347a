package com.renvinia.android.edit

import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.fragment.IPickItem

/**
 * A field offered on the edit-multiple field picker: the label shown, the key it is stored and
 * found under, and for a custom field its definition.
 */
class EditMultipleOption @JvmOverloads constructor(
	private val label: String,
	private val key: String,
	val udfDefinition: UdfDefinitionBase? = null
) : IPickItem {
	override fun getTitle(): String = label

	override fun getIdentifier(): String = key
}
