/*
 * Sorts book results by series, then volume, then author and title, and groups them into A–Z
 * sections by the first character of the series sort name. performJoinsForQueryBuilder left-joins
 * the volume and series tables so the four name columns in COLUMNS can be selected.
 * updatePartialResult reads those columns from the cursor into each result, and the comparators
 * and section titles work from those fields. The cell text shows the series display name followed
 * by the volume display name.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksSeriesVolume
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Series
import com.renvinia.android.entity.Volume
import com.renvinia.android.util.Prefs
import com.j256.ormlite.stmt.QueryBuilder
import org.apache.commons.collections4.comparators.ComparatorChain
import java.sql.SQLException

class SortOptionSeriesAscVolume(
    optionName: String,
    databaseColumnName: String,
    singleOnly: Boolean,
    isAscending: Boolean,
    sortOptionClass: SortClass
) : SortOption<PartialResultBooksSeriesVolume>(optionName, databaseColumnName, singleOnly, isAscending, sortOptionClass) {

    private val partialResultsColumns = COLUMNS

    /**
     * The series comparator always runs forward, and only the volume order is reversed when
     * sort-by-name is off. So series keep the same order either way, while volumes within a series
     * flip. Author and then title break remaining ties, using display or sort forms as the
     * settings choose.
     */
    override fun getComparatorChain(isSortByNameEnabled: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksSeriesVolume> {
        val chain = ComparatorChain<PartialResultBooksSeriesVolume>()
        chain.addComparator(PartialResultBooksSeriesVolume.COMPARATOR_SERIES)
        chain.addComparator(PartialResultBooksSeriesVolume.COMPARATOR_VOLUME, !isSortByNameEnabled)
        if (settings.ignoreSortNames) {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksSeriesVolume>)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksSeriesVolume>)
        }

        if (settings.ignoreSortTitles) {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksSeriesVolume>)
        } else {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksSeriesVolume>)
        }

        return chain
    }

    override fun getNewPartialResult(id: Int): PartialResultBooksSeriesVolume {
        return PartialResultBooksSeriesVolume(id)
    }

    override fun getPartialResultsColumns(): List<String> {
        return partialResultsColumns
    }

    /**
     * Uses the first character of the series sort name, so "Alpha" gives "A". A null or empty sort
     * name gives an empty section title; the volume name plays no part in sectioning.
     */
    override fun getSectionTitleForResult(result: PartialResultBooksSeriesVolume, settings: SortSettings): String {
        return if (!TextUtils.isEmpty(result.seriesSortName)) {
            val title = result.seriesSortName
            title!!.substring(0, 1)
        } else {
            ""
        }
    }

    override fun getSectionTitlesForDirection(isSortByNameEnabled: Boolean): List<String> {
        return getDefaultAZSectionTitles()
    }

    /**
     * The base joins run first. Left joins keep books that have no volume or no series, and their
     * name columns read as null. Both joins sit in one try, so an SQLException on the volume join
     * also skips the series join; the exception is printed and the query goes on.
     */
    override fun performJoinsForQueryBuilder(databaseHelper: DatabaseHelper, queryBuilder: QueryBuilder<out Collectible, Int>) {
        super.performJoinsForQueryBuilder(databaseHelper, queryBuilder)
        try {
            val vqb = databaseHelper.getDaoForClass(Volume::class.java).queryBuilder()
            queryBuilder.leftJoin(vqb)
            val sqb = databaseHelper.getDaoForClass(Series::class.java).queryBuilder()
            queryBuilder.leftJoin(sqb)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun shouldShowInListView(): Boolean {
        return true
    }

    override fun updatePartialResult(
        partialResultBooksSeriesVolume: PartialResultBooksSeriesVolume,
        cursor: DatabaseHelper.WrappedCursor,
        columnIndex: Int,
        prefs: Prefs
    ) {
        var columnIndex = columnIndex
        // The base class reads through the index moved back by COLUMNS.size. This option's four
        // columns start at columnIndex itself, so with columnIndex 10 the volume names come from
        // 10 and 11 and the series names from 12 and 13.
        super.updatePartialResult(partialResultBooksSeriesVolume, cursor, columnIndex - COLUMNS.size, prefs)

        val volumeDisplayName = cursor.getString(columnIndex++)
        val volumeSortName = cursor.getString(columnIndex++)
        val seriesDisplayName = cursor.getString(columnIndex++)
        val seriesSortName = cursor.getString(columnIndex++)

        partialResultBooksSeriesVolume.volumeDisplayName = volumeDisplayName
        partialResultBooksSeriesVolume.volumeSortName = volumeSortName
        partialResultBooksSeriesVolume.seriesDisplayName = seriesDisplayName
        partialResultBooksSeriesVolume.seriesSortName = seriesSortName

        // The series name leads and the volume name follows, joined by a comma and a space.
        partialResultBooksSeriesVolume.cellField = CLZStringUtils.concatWithSeparator(seriesDisplayName, volumeDisplayName, ", ")
    }

    companion object {
        /**
         * The order here must match the reads in updatePartialResult: the volume display name and
         * sort name, then the series display name and sort name.
         */
        private val COLUMNS = listOf(
            DatabaseHelper.compileColumns("volume", "displayname"),
            DatabaseHelper.compileColumns("volume", "sortname"),
            DatabaseHelper.compileColumns("series", "displayname"),
            DatabaseHelper.compileColumns("series", "sortname")
        )
    }
}
