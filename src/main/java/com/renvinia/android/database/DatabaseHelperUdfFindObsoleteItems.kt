/*
 * Finds the lookup entries of one user-defined field definition that no single-value or
 * multi-value row points at anymore. The storage type picks which value table to scan, and any
 * other storage type throws before a query is built. A subquery of referenced lookup_id values is
 * embedded through notIn, so the database does the comparison in a single query.
 */
package com.renvinia.android.database

import com.renvinia.android.entity.UdfDefinitionBase
import com.renvinia.android.udf.UdfStorageType

suspend fun DatabaseHelper.udfFindObsoleteItems(udfDefinition: UdfDefinitionBase): List<UdfValueBase>? {
    val lookupClass: Class<out UdfValueBase> = when (udfDefinition.storageType) {
        UdfStorageType.SINGLEVALUE -> getUdfLookupSingleClass()
        UdfStorageType.MULTIVALUE -> getUdfLookupMultiClass()
        else -> throw IllegalStateException("Invalid UdfStorageType")
    }

    when (udfDefinition.storageType) {
        UdfStorageType.SINGLEVALUE, UdfStorageType.MULTIVALUE -> { }
        else -> throw IllegalStateException("Invalid UdfStorageType")
    }

    when (udfDefinition.storageType) {
        UdfStorageType.SINGLEVALUE, UdfStorageType.MULTIVALUE -> { }
        else -> throw IllegalStateException("Invalid UdfStorageType")
    }

    val allLookupForDefinitionQB = getDaoForClass(lookupClass).queryBuilder()
    val where = allLookupForDefinitionQB.selectColumns("lookup_id").where()
    where.eq("udf_id", udfDefinition.id)

    // Lookup items of this definition that no collectible references anymore
    val lookupDao = getDaoForClass(getUdfLookupClass())
    val lookupQB = lookupDao.queryBuilder()
    lookupQB.where()
        .eq("udf_id", udfDefinition.id)
        .and()
        .notIn("id", allLookupForDefinitionQB)

    // An empty list comes back when every lookup entry of this definition is still referenced.
    return lookupQB.query()
}
