package com.renvinia.android.sorting

import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.UdfDefinitionBase
import com.j256.ormlite.stmt.QueryBuilder
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * Shared base of the user-defined-field sort options. Each reads the field's value for a
 * collectible through a sub-select on the value table, so collectibles without a value still get
 * one row (with null). The identifier is "udf_" plus the field's uuid.
 */
abstract class UdfSortOption(
    val udfDefinition: UdfDefinitionBase,
    sortClass: SortClass,
) : SortOption<PartialResult>(udfDefinition.name, UDF_IDENTIFIER_PREFIX + udfDefinition.uuid, false, true, sortClass) {

    /**
     * The collectible table of the app, taken from the helper that builds the query. The
     * sub-selects refer to it.
     */
    @Volatile
    protected var collectibleTableName: String = "book"

    override fun performJoinsForQueryBuilder(databaseHelper: DatabaseHelper, builder: QueryBuilder<out Collectible, Int>) {
        super.performJoinsForQueryBuilder(databaseHelper, builder)
        collectibleTableName = databaseHelper.getCollectibleTableName()
    }

    /**
     * One value column of the given value table, for this field and the row's collectible. The
     * field id is the database's own integer id.
     */
    protected fun valueSubSelect(valueTable: String, valueColumn: String): String {
        return "(SELECT " + DatabaseHelper.compileColumns(valueTable, valueColumn) + " FROM `" + valueTable + "` WHERE " +
            DatabaseHelper.compileColumns(valueTable, "udf_id") + " = " + udfDefinition.id + " AND " +
            DatabaseHelper.compileColumns(valueTable, "collectible_id") + " = " + DatabaseHelper.compileColumns(collectibleTableName, "id") + ")"
    }

    /**
     * The chosen column of the lookup items that the given link table holds for this field and the
     * row's collectible; several items are joined with ", ".
     */
    protected fun lookupSubSelect(linkTable: String, lookupColumn: String): String {
        return "(SELECT group_concat(" + DatabaseHelper.compileColumns("udfLookup", lookupColumn) + ", ', ') FROM `" + linkTable + "` INNER JOIN `udfLookup` ON " +
            DatabaseHelper.compileColumns("udfLookup", "id") + " = " + DatabaseHelper.compileColumns(linkTable, "lookup_id") + " WHERE " +
            DatabaseHelper.compileColumns(linkTable, "udf_id") + " = " + udfDefinition.id + " AND " +
            DatabaseHelper.compileColumns(linkTable, "collectible_id") + " = " + DatabaseHelper.compileColumns(collectibleTableName, "id") + ")"
    }

    protected fun chainFor(comparator: Comparator<PartialResult>, sortAscending: Boolean): ComparatorChain<PartialResult> {
        val chain = ComparatorChain<PartialResult>()
        chain.addComparator(comparator, !sortAscending)
        return chain
    }

    /**
     * The field's value is what the list shows for these options.
     */
    override fun shouldShowInListView(): Boolean = true

    companion object {
        const val UDF_IDENTIFIER_PREFIX = "udf_"
    }
}
