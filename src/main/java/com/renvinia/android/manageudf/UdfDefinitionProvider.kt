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
     * Inserts a new definition of that type behind the existing ones and returns it. A kind with a
     * page of its own (a UdfFragment) takes its storage type, control type and display type from it.
     */
    fun addNewUdfDefinition(database: Database, udfType: UdfType, name: String, udfFragment: UdfFragment? = null): UdfDefinitionBase {
        val helper = database.helper
        val udfDefinition: UdfDefinitionBase = helper.getNewUdfDefinition(
            UUID.randomUUID().toString(), udfFragment?.storageType ?: udfType.storageType, udfFragment?.controlType ?: udfType.controlType,
            udfFragment?.displayType, name, udfFragment?.namePlural
        )
        udfDefinition.sequence = (helper.getUdfDefinitions().maxOfOrNull { it.sequence } ?: -1) + 1
        helper.addUdfDefinition(udfDefinition)
        udfFragment?.runAdditionalDatabaseSetup(database, udfDefinition)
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
