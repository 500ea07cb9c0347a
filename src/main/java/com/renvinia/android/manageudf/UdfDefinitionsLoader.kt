/*
 * Loads every UDF definition from the database into the activity's view model.
 */
package com.renvinia.android.manageudf

class UdfDefinitionsLoader(private val activity: ManageUdfDefinitionsActivity) {

    suspend fun load() {
        activity.viewModel.setUdfDefinitions(activity.database.helper.getUdfDefinitions())
    }

}
