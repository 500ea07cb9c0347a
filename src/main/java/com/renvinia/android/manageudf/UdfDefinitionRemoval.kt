/*
 * Deletes one UDF definition through the database helper and reloads the list into the view model.
 * It then updates the adapter and tells the folder, sort and prefill providers that definitions
 * changed. Finally it marks prefs dirty.
 */
package com.renvinia.android.manageudf

import androidx.recyclerview.widget.RecyclerView
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.util.setUdfIsDirty

class UdfDefinitionRemoval(
    private val activity: ManageUdfDefinitionsActivity,
    private val udfDefinition: UdfDefinitionBase,
    private val indexOfRemoval: Int
) {

    suspend fun remove() {
        activity.database.helper.removeUdfDefinition(
            udfDefinition, activity.prefs, activity.sortOptionProvider, activity.folderProvider
        )
        // The view model is refreshed before the adapter is notified, so the adapter's item count
        // already excludes the removed row.
        activity.viewModel.setUdfDefinitions(activity.database.helper.getUdfDefinitions())
        // An unknown index (NO_POSITION) falls back to a full refresh instead of a single-row
        // removal.
        if (indexOfRemoval != RecyclerView.NO_POSITION) {
            activity.adapter.notifyItemRemoved(indexOfRemoval)
        } else {
            activity.adapter.notifyDataSetChanged()
        }
        activity.folderProvider.notifyUdfDefinitionsChanged()
        activity.sortOptionProvider.notifyUdfDefinitionsChanged()
        activity.prefillOptionProvider.notifyUdfDefinitionsChanged()
        activity.prefs.setUdfIsDirty(true)
    }

}
