/*
 * Adds each row's id (column 0) and its CollectionStatus, read from column 1's string, to the
 * given ExistIds.
 */
package com.renvinia.android.database

import com.renvinia.android.enums.CollectionStatus

internal class ExistingCollectibleIdsLooper3(
  private val existIds: Database.ExistIds
): DatabaseHelper.CursorLooper {
  override fun iterate(index: Int, cursor: DatabaseHelper.WrappedCursor) {
    existIds.addId(cursor.getInt(0), CollectionStatus.getEnum(cursor.getString(1)))
  }
}
