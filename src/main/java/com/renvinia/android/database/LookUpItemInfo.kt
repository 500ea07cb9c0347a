package com.renvinia.android.database

import com.renvinia.android.entity.LookUpItem

/**
 * How collectibles link to one lookup item class: through a join class and its table, or through
 * one or more foreign key columns on the collectible's own table. An empty column name means the
 * link lives elsewhere (read-by names are reached through read events).
 */
class LookUpItemInfo private constructor(
    val lookUpItemClass: Class<out LookUpItem>,
    val manyToManyClass: Class<*>?,
    val manyToManyTableName: String?,
    val columnNames: List<String>,
) {
    constructor(lookUpItemClass: Class<out LookUpItem>, manyToManyClass: Class<*>, manyToManyTableName: String) :
        this(lookUpItemClass, manyToManyClass, manyToManyTableName, emptyList())

    constructor(lookUpItemClass: Class<out LookUpItem>, columnName: String) :
        this(lookUpItemClass, null, null, listOf(columnName))

    constructor(lookUpItemClass: Class<out LookUpItem>, columnNames: List<String>) :
        this(lookUpItemClass, null, null, columnNames)

    fun isManyToMany(): Boolean = manyToManyClass != null

    /**
     * The foreign key columns that are actually set, leaving out empty names.
     */
    fun getForeignKeyColumnNames(): List<String> = columnNames.filter { it.isNotEmpty() }
}
