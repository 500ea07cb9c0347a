/*
 * Removes pick list lookup items that nothing uses and the obsolete entries of list-type custom
 * fields, then hands the listener a Response with the number removed. start brackets
 * removeUnusedItems with the will-start and did-end callbacks, and progress is reported at the
 * beginning of each step. Database reads and deletes run on Dispatchers.IO. The cancelled and
 * maxProgress fields are volatile so that another thread can cancel the run or read the total
 * while start is running.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.LookUpItem
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.pojo.ManagePickListInfo
import com.renvinia.android.udf.UdfStorageType
import com.renvinia.android.util.FilePathHelper
import com.j256.ormlite.dao.Dao
import java.sql.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes the pick list entries that no collectible uses, for every pick list except the
 * exceptions, and the lookup items of list custom fields that no collectible holds. The listener
 * hears about the start, each pick list or field in turn, and the end, on the calling thread.
 */
class UnusedLookupItemsDeleter(
    private val pickListInfos: List<ManagePickListInfo>,
    private val udfDefinitions: List<UdfDefinitionBase>,
    private val exceptions: List<ManagePickListInfo>,
    private val database: Database,
    private val filePathHelper: FilePathHelper,
    private val listener: Listener,
) {
    interface Listener {
        fun unusedLookupItemsDeleterWillStart(deleter: UnusedLookupItemsDeleter)

        fun unusedLookupItemsDeleterDidEnd(deleter: UnusedLookupItemsDeleter, response: Response)

        fun unusedLookupItemsDeleterProgress(deleter: UnusedLookupItemsDeleter, progress: Int, message: String)
    }

    class Response(
        private val numRemoved: Int,
        private val cancelled: Boolean,
        private val error: Boolean,
        private val responseMessage: String,
    ) {
        fun getNumRemoved(): Int = numRemoved

        fun isCancelled(): Boolean = cancelled

        fun isError(): Boolean = error

        fun getResponseMessage(): String = responseMessage
    }

    /**
     * Set by cancel and checked inside the removal loops, which may run on a different thread.
     */
    @Volatile
    private var cancelled = false

    /**
     * Set once, before the first step, so a caller can size a progress bar after the will-start
     * callback.
     */
    @Volatile
    private var maxProgress = 0

    /**
     * One step per pick list and per list custom field.
     */
    fun getMaxProgress(): Int = maxProgress

    /**
     * Stops before the next entry; what was removed so far stays removed.
     */
    fun cancel() {
        cancelled = true
    }

    suspend fun start() {
        listener.unusedLookupItemsDeleterWillStart(this)
        val response = removeUnusedItems()
        listener.unusedLookupItemsDeleterDidEnd(this, response)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun removeUnusedItems(): Response {
        // Exceptions are matched with contains, which relies on how ManagePickListInfo defines
        // equals.
        val pickLists = pickListInfos.filter { !exceptions.contains(it) }
        val lookupUdfDefinitions = udfDefinitions.filter {
            it.storageType == UdfStorageType.LOOKUP_SINGLE || it.storageType == UdfStorageType.LOOKUP_MULTI
        }
        // For example, 3 pick lists left after the exceptions plus 2 list fields give 5 steps,
        // reported as progress 0 through 4.
        maxProgress = pickLists.size + lookupUdfDefinitions.size

        val helper = database.helper
        var progress = 0
        var numRemoved = 0
        try {
            for (pickListInfo in pickLists) {
                reportProgress(progress, pickListInfo.titlePlural ?: "")

                val lookUpItemClass: Class<out LookUpItem> = pickListInfo.lookupItemClass
                val dao = database.getDaoForClass(lookUpItemClass) as Dao<LookUpItem, Int>
                val items: List<LookUpItem> = withContext(Dispatchers.IO) { helper.getLookupItems(lookUpItemClass) }
                for (item in items) {
                    // Checked for each item, so a long pick list can stop partway; the response
                    // carries the count so far and no error.
                    if (cancelled) {
                        return Response(numRemoved, true, false, "")
                    }
                    // Only items whose usage count is exactly 0 are deleted, and prepareForDelete
                    // runs before the row is removed.
                    if (helper.countUsage(item) == 0) {
                        withContext(Dispatchers.IO) {
                            item.prepareForDelete(filePathHelper)
                            dao.delete(item)
                        }
                        numRemoved++
                    }
                }
                progress++
            }

            for (udfDefinition in lookupUdfDefinitions) {
                if (cancelled) {
                    return Response(numRemoved, true, false, "")
                }
                reportProgress(progress, udfDefinition.name)

                // A null result is treated as nothing to delete for this field.
                val obsoleteItems = withContext(Dispatchers.IO) { helper.udfFindObsoleteItems(udfDefinition) } ?: emptyList()
                if (obsoleteItems.isNotEmpty()) {
                    // A field's obsolete entries are deleted in one batch call through the DAO of
                    // the UDF lookup class.
                    withContext(Dispatchers.IO) {
                        (database.getDaoForClass(helper.getUdfLookupClass()) as Dao<UdfValueBase, Int>).delete(obsoleteItems)
                    }
                    numRemoved += obsoleteItems.size
                }
                progress++
            }
        } catch (e: SQLException) {
            // An SQLException in any step ends the whole run, and items already deleted stay
            // deleted and are included in the count.
            e.printStackTrace()
            return Response(numRemoved, false, true, e.localizedMessage ?: "Could not remove the unused entries")
        }

        // Normal completion reports the total removed, with no cancel flag, no error and an empty
        // message.
        return Response(numRemoved, false, false, "")
    }

    private fun reportProgress(progress: Int, message: String) {
        listener.unusedLookupItemsDeleterProgress(this, progress, message)
    }
}
