package com.renvinia.android.service

import android.app.Service
import android.os.Handler
import android.os.Looper
import com.renvinia.android.database.Database
import com.renvinia.android.debugLog
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.prefill.PrefillOptionProvider
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.getUdfCustomName
import com.renvinia.android.util.getUdfIsDirty
import com.renvinia.android.util.getUdfUsn
import com.renvinia.android.util.setUdfCustomName
import com.renvinia.android.util.setUdfIsDirty
import com.renvinia.android.util.setUdfUsn

abstract class CloudSyncService(
    private val prefillOptionProvider: PrefillOptionProvider,
    private val sortOptionProvider: SortOptionProvider,
    private val folderProvider: FolderProvider,
    private val database: Database,
    private val prefs: Prefs
) : Service() {

    private val mMainThreadHandler: Handler = Handler(Looper.getMainLooper())

    private suspend fun processUdfDefinitionSet(set: SyncUdfDefinitionSet) {

        val udfUsn = getUdfUsn(prefs)
        val udfIsDirty = getUdfIsDirty(prefs)

        // The remote set is applied in full only when its USN is newer and there are no unsent
        // local UDF changes. Otherwise local edits would be overwritten or deleted.
        if ((set.usn > udfUsn) && !udfIsDirty) {
            callOnListeners { listener -> listener.udfSyncStarted(this) }

            val existingDefs: List<UdfDefinitionBase> = database.helper.getUdfDefinitions()
            val newDefs: List<SyncUdfDefinition> = set.udfDefinitions

            // Make quick lookup maps by UUID
            val existingMap: MutableMap<String, UdfDefinitionBase> =
                LinkedHashMap<String, UdfDefinitionBase>()
            for (def in existingDefs) {
                // If UUIDs repeat, the later entry wins in the map. The lists themselves keep
                // every entry.
                existingMap.put(def.uuid, def)
            }

            val newMap: MutableMap<String, SyncUdfDefinition> = LinkedHashMap<String, SyncUdfDefinition>()
            for (def in newDefs) {
                newMap.put(def.uuid, def)
            }

            // Remove definitions missing from the remote set
            val existingUuidsToRemove: MutableList<String?> = ArrayList<String?>()
            for (existing in existingMap.values) {
                if (!newMap.containsKey(existing.uuid)) {
                    existingUuidsToRemove.add(existing.uuid)
                }
            }

            // Removal walks the database list, not the map, so every local row with a removed UUID
            // is deleted, duplicates included.
            for (existing in existingDefs) {
                if (existingUuidsToRemove.contains(existing.uuid)) {
                    callOnListeners { listener -> listener.removingRemoteUdf(this, existing) }
                    database.helper
                        .removeUdfDefinition(existing, prefs, sortOptionProvider, folderProvider)
                }
            }

            // Update existing changed definitions
            val toUpdate: MutableList<SyncUdfDefinition> = ArrayList<SyncUdfDefinition>()
            for (newDef in newDefs) {
                val existing: UdfDefinitionBase? = existingMap.get(newDef.uuid)
                if (existing != null) {
                    // A local definition is rewritten only when one of these fields differs, so
                    // unchanged rows cause no database write or listener call.
                    if ((existing.name != newDef.name) ||
                        (existing.namePlural != newDef.namePlural) ||
                        (existing.displayType != newDef.displayType) ||
                        (existing.storageType != newDef.storageType) ||
                        (existing.controlType != newDef.controlType) ||
                        (existing.sequence != newDef.sequence)
                    ) {
                        toUpdate.add(newDef)
                    }
                }
            }

            // Updates run after removals and before additions. Each step uses the maps built
            // before any change.
            for (newDef in toUpdate) {
                callOnListeners { listener -> listener.updatingRemoteUdf(this, newDef) }

                val existing: UdfDefinitionBase? = existingMap.get(newDef.uuid)
                if (existing == null) {
                    throw IllegalStateException("UDF Sync: Error updating item")
                }
                existing.name = newDef.name
                existing.namePlural = newDef.namePlural
                existing.controlType = newDef.controlType
                existing.displayType = newDef.displayType
                existing.sequence = newDef.sequence

                database.helper.updateUdfDefinition(existing)
            }

            // Add new definitions
            val toAdd: MutableList<SyncUdfDefinition> = ArrayList<SyncUdfDefinition>()
            for (newDef in newDefs) {
                if (!existingMap.containsKey(newDef.uuid)) {
                    toAdd.add(newDef)
                }
            }

            for (newDef in toAdd) {
                debugLog("UDF Sync", "ADD new item '" + newDef.name + "'")

                callOnListeners { listener -> listener.addingRemoteUdf(this, newDef) }

                val def: UdfDefinitionBase = database.helper.getNewUdfDefinition(
                    newDef.uuid, newDef.storageType,
                    newDef.controlType, newDef.displayType, newDef.name,
                    newDef.namePlural
                )
                def.sequence = newDef.sequence
                database.helper.addUdfDefinition(def)

                // Lookup items are stored with a 1-based position in remote order. The third item
                // in the list gets 3.
                newDef.lookupItems.forEachIndexed { i, item ->
                    database.helper.udfGetOrInsertLookupItem(
                        def,
                        item.name,
                        item.sort,
                        false,
                        i + 1
                    )
                }
            }

            // Update prefs with incoming remote USN values
            setUdfUsn(prefs, set.usn)
            // Clearing the flag is safe here because the local state now matches the remote set.
            setUdfIsDirty(prefs, false)

            if (getUdfCustomName(prefs) != set.customName) {
                setUdfCustomName(prefs, set.customName)
                callOnListeners { listener -> listener.udfCustomNameChanged(this, set.customName) }
            }

            // Only this callback is posted to the main thread, so it can run after the provider
            // notifications below. The other callbacks run on the calling thread.
            mMainThreadHandler.post { callOnListeners { listener -> listener.udfSyncFinished(this) } }

            // Let the providers know the UDF definitions changed
            folderProvider.notifyUdfDefinitionsChanged()
            sortOptionProvider.notifyUdfDefinitionsChanged()
            prefillOptionProvider.notifyUdfDefinitionsChanged()
        } else if ((set.usn > udfUsn) && udfIsDirty) {
            // Dirty merge: only remote definitions missing locally are added. Local edits and
            // local-only definitions are kept so they can still be uploaded.
            callOnListeners { listener -> listener.dirtyUdfSyncStarted(this) }

            val existingDefs: List<UdfDefinitionBase> = database.helper.getUdfDefinitions()

            // Make quick lookup maps by UUID
            val existingMap: MutableMap<String, UdfDefinitionBase> =
                LinkedHashMap<String, UdfDefinitionBase>()
            for (def in existingDefs) {
                existingMap.put(def.uuid, def)
            }

            // Only add remote definitions that are missing locally
            for (def in set.udfDefinitions) {
                val existing: UdfDefinitionBase? = existingMap.get(def.uuid)
                if (existing == null) {
                    val udfDef: UdfDefinitionBase = database.helper.getNewUdfDefinition(
                        def.uuid, def.storageType,
                        def.controlType, def.displayType, def.name,
                        def.namePlural
                    )
                    udfDef.sequence = def.sequence
                    database.helper.addUdfDefinition(udfDef)

                    def.lookupItems.forEachIndexed { i, item ->
                        database.helper.udfGetOrInsertLookupItem(
                            udfDef,
                            item.name,
                            item.sort,
                            false,
                            i + 1
                        )
                    }
                    // The flag is already set in this branch. Writing it again keeps the locally
                    // added definitions counted as unsent.
                    setUdfIsDirty(prefs, true)
                    callOnListeners { listener ->
                        listener.syncingDirtyRemoteUdf(
                            this,
                            def
                        )
                    }
                }
            }

            // The USN advances but the dirty flag stays set. A later set with this same USN takes
            // the last branch and changes nothing.
            setUdfUsn(prefs, set.usn)

            mMainThreadHandler.post { callOnListeners { listener -> listener.dirtyUdfSyncFinished(this) } }

            // Let the providers know the UDF definitions changed
            folderProvider.notifyUdfDefinitionsChanged()
            sortOptionProvider.notifyUdfDefinitionsChanged()
            prefillOptionProvider.notifyUdfDefinitionsChanged()
        } else {
            // The USN is not newer, so the database is untouched, but providers are still
            // notified.
            folderProvider.notifyUdfDefinitionsChanged()
            sortOptionProvider.notifyUdfDefinitionsChanged()
            prefillOptionProvider.notifyUdfDefinitionsChanged()
        }
    }
}
