package com.renvinia.android.service

import android.app.Service
import android.os.Handler
import android.os.Looper
import com.renvinia.android.entity.UdfDefinitionBase

abstract class CloudSyncService : Service() {

    private var mMaxProgress: Int = 0
    private var mProgress: Int = 0
    /**
     * A HashSet ignores a second registration of the same listener, and the order in which
     * listeners are notified is unspecified.
     */
    private val mSyncServiceListeners: MutableSet<SyncServiceListener> = HashSet()
    private val mMainThreadHandler: Handler = Handler(Looper.getMainLooper())

    private fun logCustomFieldsChanged(service: CloudSyncService, listener: SyncServiceListener) {
        listener.additionalLog(service, "Custom Fields Changed")
    }

    private fun notifyLocalUdfUpdated(service: CloudSyncService) {
        val listeners = service.mSyncServiceListeners

        listeners.forEach { it.didUpdateLocalUdf(service) }
    }

    private fun logCustomFieldConflict(service: CloudSyncService, listener: SyncServiceListener) {
        listener.additionalLog(service, "Conflict in custom fields detected")
    }

    /**
     * Logs the same text as logCustomFieldAdded.
     */
    private fun logNewCustomFieldAdded(service: CloudSyncService, customField: SyncUdfDefinition, listener: SyncServiceListener) {
        listener.additionalLog(service, "Added to app: Custom field: " + customField.name)
    }

    private fun notifyConflictResolved(service: CloudSyncService) {
        val listeners = service.mSyncServiceListeners

        listeners.forEach { it.didResolveConflictUdf(service) }
    }

    private fun logCustomFieldRemoved(service: CloudSyncService, customField: UdfDefinitionBase, listener: SyncServiceListener) {
        // Unlike the other log helpers, this text starts with a space and quotes the name.
        listener.additionalLog(service, " Removed from app: Custom field: '" + customField.name +"'")
    }

    private fun logCustomFieldUpdated(service: CloudSyncService, customField: SyncUdfDefinition, listener: SyncServiceListener) {
        listener.additionalLog(service, "Updated in app: Custom field: " + customField.name)
    }

    private fun logCustomFieldAdded(service: CloudSyncService, customField: SyncUdfDefinition, listener: SyncServiceListener) {
        listener.additionalLog(service, "Added to app: Custom field: " + customField.name)
    }

    private fun logCustomFieldHeaderModified(service: CloudSyncService, customFields: SyncUdfDefinitionSet, listener: SyncServiceListener) {
        listener.additionalLog(service, "Custom Fields Header modified: " + customFields.customName)
    }

    private fun sendProgressUpdate() {
        // Listeners always run on the main thread. mProgress and mMaxProgress are read when the
        // posted block runs, not when it is posted, so quick successive updates may report a later
        // value.
        mMainThreadHandler.post { notifyProgressUpdate(this@CloudSyncService) }
    }

    private fun notifyProgressUpdate(service: CloudSyncService) {
        service.mSyncServiceListeners.forEach {
            // Progress updates always pass an empty message string.
            it.syncServiceDidUpdateProgress(service, "", service.mProgress, service.mMaxProgress)
        }
    }
}
