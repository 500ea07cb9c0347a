/*
 * For each cursor row, records the integer id (column 0) and the CollectionStatus parsed from
 * column 1 into the shared ExistIds.
 */
package com.renvinia.android.database

import com.renvinia.android.enums.CollectionStatus

internal class ExistingCollectibleIdsLooper(
  private val existIds: Database.ExistIds
): DatabaseHelper.CursorLooper {
  override fun iterate(index: Int, cursor: DatabaseHelper.WrappedCursor) {
    existIds.addId(cursor.getInt(0), CollectionStatus.getEnum(cursor.getString(1)))
  }
}
