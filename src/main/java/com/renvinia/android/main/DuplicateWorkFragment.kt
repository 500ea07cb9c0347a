/*
 * Copies the collectibles whose ids are passed in, all inside one database transaction, and
 * notifies a listener before and after. Subclasses supply the database and the per-item copy step.
 * duplicate looks up each id and hands each found collectible to duplicateCollectible.
 * workFragmentWillDuplicate fires at once on the caller's thread. workFragmentDidDuplicate fires
 * inside a lifecycle-bound coroutine after the transaction block returns, so it is skipped if that
 * coroutine is cancelled first.
 */
package com.renvinia.android.main

import androidx.lifecycle.lifecycleScope

import com.renvinia.android.CLZApplication
import com.renvinia.android.database.Database
import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.FilePathHelper
import com.renvinia.android.workfragment.WorkFragment

import gnu.trove.list.TIntList

import kotlinx.coroutines.launch

abstract class DuplicateWorkFragment(val listener: Listener) : WorkFragment() {

    interface Listener {
         fun workFragmentWillDuplicate(fragment: DuplicateWorkFragment)
         fun workFragmentDidDuplicate(fragment: DuplicateWorkFragment)
    }

    val filePathHelper: FilePathHelper = CLZApplication.instance.filePathHelper

    fun duplicate(selectedCollectibleIds: TIntList) {
        listener.workFragmentWillDuplicate(this)

        lifecycleScope.launch {
            val db = getDatabase()

            // All copies are made in a single transaction
            db.helper.performInTransaction {
                // Ids with no stored collectible are skipped, so there can be fewer copies than
                // ids. An empty list still runs both listener callbacks.
                for(collectibleId in selectedCollectibleIds) {
                    val oldCollectible = getDatabase().helper.getCollectible(collectibleId)

                    if (oldCollectible != null) {
                        duplicateCollectible(oldCollectible)
                    }

                }
            }

            // Inside launch, this is the CoroutineScope, so the label is needed to pass the
            // fragment.
            listener.workFragmentDidDuplicate(this@DuplicateWorkFragment)

        }
    }

    abstract fun getDatabase(): Database
    abstract suspend fun duplicateCollectible(oldCollectible: Collectible)
}
