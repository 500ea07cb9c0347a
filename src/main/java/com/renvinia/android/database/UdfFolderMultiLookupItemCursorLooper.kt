/*
 * Adapts the cursor loop for multi-value lookup fields by forwarding each row, with the held item
 * and map, to addCollectibleByMultiUdf.
 */
package com.renvinia.android.database

import com.renvinia.android.folder.NoneFolderItem

class UdfFolderMultiLookupItemCursorLooper(val item: NoneFolderItem,
                                           val map: LinkedHashMap<Any?, Any?>) : DatabaseHelper.CursorLooper {
    override fun iterate(count: Int, wrappedCursor: DatabaseHelper.WrappedCursor) {
        addCollectibleByMultiUdf(item, map, count, wrappedCursor)
    }

}
