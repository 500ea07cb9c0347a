package com.renvinia.android.manageudf

import com.renvinia.android.database.Database
import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.roboguice.FolderProvider
import com.renvinia.android.sorting.SortOptionProvider
import com.renvinia.android.util.Prefs
import com.renvinia.android.util.setUdfIsDirty
import java.util.UUID

/**
 * Creates and saves custom field definitions, and tells the sort options and folders that the
 * set of definitions changed.
 */
class UdfDefinitionProvider(
    private val prefs: Prefs,
    private val sortOptionProvider: SortOptionProvider,
    private val folderProvider: FolderProvider,
) {

    /**
     * Inserts a new definition of that type behind the existing ones and returns it.
     */
    fun addNewUdfDefinition(database: Database, udfType: UdfType, name: String): UdfDefinitionBase {
        val helper = database.helper
        val udfDefinition: UdfDefinitionBase = helper.getNewUdfDefinition(
            UUID.randomUUID().toString(), udfType.storageType, udfType.controlType, null, name, null
        )
        udfDefinition.sequence = (helper.getUdfDefinitions().maxOfOrNull { it.sequence } ?: -1) + 1
        helper.addUdfDefinition(udfDefinition)
        notifyChanged()
        return udfDefinition
    }

    fun renameUdfDefinition(database: Database, udfDefinition: UdfDefinitionBase, name: String) {
        udfDefinition.name = name
        database.helper.updateUdfDefinition(udfDefinition)
        notifyChanged()
    }

    private fun notifyChanged() {
        sortOptionProvider.notifyUdfDefinitionsChanged()
        folderProvider.notifyUdfDefinitionsChanged()
        prefs.setUdfIsDirty(true)
    }

}
