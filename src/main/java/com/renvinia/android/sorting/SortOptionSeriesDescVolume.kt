/*
 * Sorts book rows by series, then volume, with author and title as tie-breakers, and shows the
 * series and volume names in each list cell. Volume and series tables are left-joined onto the
 * book query, and the four COLUMNS values are read from each cursor row into a
 * PartialResultBooksSeriesVolume. The comparator chain and section titles then use only those
 * fields. Section headers come from the series sort name, whose comparator is always reversed, so
 * the section list is reversed whatever the direction.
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
import java.sql.SQLException
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionSeriesDescVolume(name: String, sortName: String, ascending: Boolean, direction: Boolean, sortClass: SortClass)
    : SortOption<PartialResultBooksSeriesVolume>(name, sortName, ascending, direction, sortClass)
{

    /**
     * Same list as COLUMNS; its order fixes which cursor column each read in updatePartialResult
     * takes.
     */
    private val partialResultsColumns = COLUMNS

    override fun getNewPartialResult(index: Int) = PartialResultBooksSeriesVolume(index)

    override fun getPartialResultsColumns(): List<String> = partialResultsColumns

    override fun shouldShowInListView() = true

    override fun getSectionTitleForResult(result: PartialResultBooksSeriesVolume, settings: SortSettings): String
    {
        val seriesSortName = result.seriesSortName
        // First character of the series sort name, e.g. "Asterix" gives "A"; a null or empty sort
        // name gives "".
        return if (!TextUtils.isEmpty(seriesSortName)) seriesSortName!!.substring(0, 1) else ""
    }

    override fun getSectionTitlesForDirection(ascending: Boolean): List<String?> = getDefaultAZSectionTitles().asReversed()

    @Suppress("UNCHECKED_CAST")
    override fun getComparatorChain(ascending: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksSeriesVolume>?
    {
        val chain = ComparatorChain<PartialResultBooksSeriesVolume>()
        // Series are always sorted descending, volumes follow the requested direction
        chain.addComparator(PartialResultBooksSeriesVolume.COMPARATOR_SERIES, true)
        chain.addComparator(PartialResultBooksSeriesVolume.COMPARATOR_VOLUME, !ascending)
        // Author and title only break ties between equal series and volume, and always keep
        // natural order.
        if (settings.ignoreSortNames)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksSeriesVolume>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksSeriesVolume>, false)
        }
        if (settings.ignoreSortTitles)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksSeriesVolume>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksSeriesVolume>, false)
        }
        return chain
    }

    override fun performJoinsForQueryBuilder(helper: DatabaseHelper, builder: QueryBuilder<out Collectible, Int>)
    {
        super.performJoinsForQueryBuilder(helper, builder)

        try
        {
            val volumeBuilder = helper.getDaoForClass(Volume::class.java).queryBuilder()
            // Volume is joined first, then series; both are left joins, so books without a volume
            // or series stay in the result with NULL columns.
            builder.leftJoin(volumeBuilder)

            val seriesBuilder = helper.getDaoForClass(Series::class.java).queryBuilder()
            builder.leftJoin(seriesBuilder)
        }
        catch (e: SQLException)
        {
            // On SQLException the trace is printed and the method returns normally, with only the
            // volume join applied if the series join was the one that failed.
            e.printStackTrace()
        }
    }

    override fun updatePartialResult(result: PartialResultBooksSeriesVolume, cursor: DatabaseHelper.WrappedCursor, index: Int, prefs: Prefs)
    {
        var index = index
        // The base class reads relative to index minus this option's four columns; this option's
        // own columns start at index.
        super.updatePartialResult(result, cursor, index - COLUMNS.size, prefs)

        val volumeDisplayName = cursor.getString(index)
        // Each prefix increment advances one column, matching COLUMNS: volume display name, volume
        // sort name, series display name, series sort name.
        val volumeSortName = cursor.getString(++index)
        val seriesDisplayName = cursor.getString(++index)
        val seriesSortName = cursor.getString(++index)
        result.volumeDisplayName = volumeDisplayName
        result.volumeSortName = volumeSortName
        result.seriesDisplayName = seriesDisplayName
        result.seriesSortName = seriesSortName
        // The series name is passed first and the volume second, with ", " as the separator.
        result.cellField = CLZStringUtils.concatWithSeparator(seriesDisplayName, volumeDisplayName, ", ")
    }

    companion object
    {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("volume", "displayname"),
                                     DatabaseHelper.compileColumns("volume", "sortname"),
                                     DatabaseHelper.compileColumns("series", "displayname"),
                                     DatabaseHelper.compileColumns("series", "sortname"))
    }
}
