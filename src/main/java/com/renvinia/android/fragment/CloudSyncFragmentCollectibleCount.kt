/*
 * Stores the database's total collectible count in the caller's shared LongRef holder.
 */
package com.renvinia.android.fragment

import kotlin.jvm.internal.Ref

internal suspend fun CloudSyncFragment.fetchCollectibleCount(numberOfCollectibles: Ref.LongRef) {
    numberOfCollectibles.element = database.helper.getTotalNumberOfCollectibles()
}
