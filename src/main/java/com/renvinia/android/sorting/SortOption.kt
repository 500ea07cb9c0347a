/*
 * Defines how one sort choice fetches, labels, orders and splits a list of partial results into
 * sections. A subclass names its extra query columns in getPartialResultsColumns, creates empty
 * results in getNewPartialResult, and fills them from the cursor in updatePartialResult. It also
 * supplies a ComparatorChain, which sort applies in place. Section headers come from
 * getSectionTitleForResult and are matched against the list from getSectionTitlesForDirection.
 */
package com.renvinia.android.sorting

import com.renvinia.android.database.Database
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResult
import com.renvinia.android.entity.Collectible
import com.renvinia.android.util.Prefs
import com.j256.ormlite.stmt.QueryBuilder
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import org.apache.commons.collections4.comparators.ComparatorChain

/**
 * The type parameter ties each subclass to one result class, so its cursor reader, comparators and
 * section logic all work on the same fields.
 */
abstract class SortOption<T : PartialResult>(
    val displayName: String,
    val sortOptionIdentifier: String,
    val mHasSections: Boolean,
    val defaultSortAsc: Boolean,
    val sortClass: SortClass,
) {

    open suspend fun postProcessResults(results: List<T>, database: Database) {
        // noop by default
    }

    open fun getPartialResultsColumns(): List<String> = emptyList()

    abstract fun getNewPartialResult(count: Int): T

    open fun updatePartialResult(
        partialResult: T,
        cursor: DatabaseHelper.WrappedCursor,
        countAddition: Int,
        prefs: Prefs,
    ) {
    }

    open fun getAdditionalWhereStatementRaw(): String? = null

    open fun performJoinsForQueryBuilder(databaseHelper: DatabaseHelper, builder: QueryBuilder<out Collectible, Int>) {
    }

    fun sort(list: List<PartialResult>, sortAscending: Boolean, sortSettings: SortSettings) {
        // The list is cast to a mutable list of T and sorted in place, so callers must pass a
        // mutable list that holds only this option's result type. Collections.sort is stable, so
        // ties that the chain leaves unresolved keep their incoming order.
        Collections.sort(list as MutableList<T>, getComparatorChain(sortAscending, sortSettings) as Comparator<in T>?)
    }

    abstract fun getComparatorChain(sortAscending: Boolean, sortSettings: SortSettings): ComparatorChain<*>?

    abstract fun shouldShowInListView(): Boolean

    fun hasSections(): Boolean = mHasSections

    override fun toString(): String = displayName

    open fun getSectionTitleForResult(result: T, sortSettings: SortSettings): String = ""

    fun getDefaultAZSectionTitles(): List<String> = DEFAULT_AZ_SECTION_TITLES

    open fun getSectionTitlesForDirection(ascending: Boolean): List<String?> = getDefaultAZSectionTitles()

    companion object {
        val DEFAULT_AZ_SECTION_TITLES: List<String>

        // Builds 27 titles: "#" first, then 26 consecutive characters counting up from code 97.
        // Each is uppercased with Locale.ROOT so the device locale cannot change them.
        init {
            val titles = ArrayList<String>()
            titles.add("#")
            for (i in 0..25) {
                var currentCharacter = (97.toChar().toInt() + i).toChar().toString()
                currentCharacter = currentCharacter.uppercase(Locale.ROOT)
                titles.add(currentCharacter)
            }
            DEFAULT_AZ_SECTION_TITLES = titles
        }
    }
}
