package com.renvinia.android.entity

import com.j256.ormlite.table.DatabaseTable

/**
 * The user defined field definitions of this app, in the "udf" table.
 */
@DatabaseTable(tableName = UdfDefinitionBase.TABLE_NAME)
class UdfDefinition : UdfDefinitionBase()
