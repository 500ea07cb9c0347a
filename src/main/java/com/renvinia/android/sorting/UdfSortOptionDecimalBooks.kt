/*
 * Reuses UdfSortOptionDecimal but creates each row as a PartialResultBooks; @JvmOverloads lets
 * Java callers omit listViewName and collectionId, which default to null.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.PartialResult
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.entity.UdfDefinitionBase

class UdfSortOptionDecimalBooks @JvmOverloads constructor(
        udfDefBase: UdfDefinitionBase, listViewName: String? = null, collectionId: String? = null)
    : UdfSortOptionDecimal(udfDefBase, listViewName, collectionId)
{
    override fun getNewPartialResult(index: Int): PartialResult = PartialResultBooks(index)
}
