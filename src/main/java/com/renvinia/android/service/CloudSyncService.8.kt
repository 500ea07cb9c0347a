package com.renvinia.android.service

import android.app.Service
import com.renvinia.android.util.CLZResponse
import com.renvinia.android.util.VTDHelp
import com.ximpleware.NavException
import com.ximpleware.VTDNav

abstract class CloudSyncService : Service() {

    class SyncStateData (
        xmlString: String?,
        response: CLZResponse,
    ) : FastSyncStateData(xmlString, response) {

        /**
         * All three stay 0 when the XML is null, has no root element, or lacks a <meta>
         * first-level child.
         */
        var total: Int = 0
        var updates: Int = 0
        var deletes: Int = 0

        // Reads the sync counters from the <meta> child of the root element, if present.
        init {
            val rootBookmark = VTDHelp.rootBookmarkForXMLString(xmlString)
            if (rootBookmark != null) {
                val navigator: VTDNav = VTDHelp.getNavigatorAtBookMark(rootBookmark)

                try {
                    if (navigator.toElement(VTDNav.FC, "meta")) {

                        total = VTDHelp.intForTag(navigator, "total")
                        updates = VTDHelp.intForTag(navigator, "updates")
                        deletes = VTDHelp.intForTag(navigator, "deletes")
                    }
                } catch (e: NavException) {
                    // The NavException is only logged, so counters read before the failure keep
                    // their values and the rest stay 0.
                    e.printStackTrace()
                }
            }
        }

        fun description(): String {
            val parts = mutableListOf<String>()
            parts.add("Sync state Data:")
            parts.add("----------------")
            parts.add("Server time: $time")
            parts.add("Update count: $updateCount")
            parts.add("Full sync before: $fullSyncBefore")
            parts.add("Total: $total")
            parts.add("Updates: $updates")
            parts.add("Deletes: $deletes")
            parts.add("User ID: $userID")
            parts.add("Clear count: $clearCount")
            parts.add("Down chunk size: $downChunkSize")
            parts.add("Up change chunk size: $upChangeChunkSize")
            parts.add("Up delete chunk size: $upDeleteChunkSize")

            return parts.joinToString("\n")
        }

        /**
         * Sums updates and deletes only and leaves out total. For example, 3 updates and 2 deletes
         * give 5.
         */
        val totalRemoteChanges: Int
            get() = updates + deletes
    }

    class UdfChunkResponse(
        val udfDefinitionSet: SyncUdfDefinitionSet,
    )
}
