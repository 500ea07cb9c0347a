/*
 * Sorts book rows by series, then issue number, with author and title as tie-breakers, and builds
 * each list cell from series name and issue. The series table is left-joined onto the book query.
 * The three COLUMNS values are read from each cursor row into a PartialResultBooksSeriesIssue. The
 * comparator chain and the section titles then work only on those stored fields.
 */
package com.renvinia.android.sorting

import android.text.TextUtils
import com.renvinia.CLZStringUtils
import com.renvinia.android.database.DatabaseHelper
import com.renvinia.android.database.PartialResultBooks
import com.renvinia.android.database.PartialResultBooksSeriesIssue
import com.renvinia.android.entity.Collectible
import com.renvinia.android.entity.Series
import com.renvinia.android.util.Prefs
import com.j256.ormlite.stmt.QueryBuilder
import java.sql.SQLException
import java.util.Comparator
import org.apache.commons.collections4.comparators.ComparatorChain

class SortOptionSeriesDescIssue(name: String, sortName: String, ascending: Boolean, direction: Boolean, sortClass: SortClass)
    : SortOption<PartialResultBooksSeriesIssue>(name, sortName, ascending, direction, sortClass)
{

    /**
     * Same list as COLUMNS; its order decides which cursor column each read in updatePartialResult
     * takes.
     */
    private val partialResultsColumns = COLUMNS

    override fun getNewPartialResult(index: Int) = PartialResultBooksSeriesIssue(index)

    override fun getPartialResultsColumns(): List<String> = partialResultsColumns

    override fun shouldShowInListView() = true

    override fun getSectionTitleForResult(result: PartialResultBooksSeriesIssue, settings: SortSettings): String
    {
        val seriesSortName = result.seriesSortName
        // The section key is the first character of the series sort name, e.g. "Batman" gives "B";
        // a null or empty sort name gives "".
        return if (!TextUtils.isEmpty(seriesSortName)) seriesSortName!!.substring(0, 1) else ""
    }

    /**
     * Ignores the ascending flag and always reverses the default section titles, because the
     * series comparator, which decides the section, is always reversed.
     */
    override fun getSectionTitlesForDirection(ascending: Boolean): List<String?> = getDefaultAZSectionTitles().asReversed()

    @Suppress("UNCHECKED_CAST")
    override fun getComparatorChain(ascending: Boolean, settings: SortSettings): ComparatorChain<PartialResultBooksSeriesIssue>?
    {
        val chain = ComparatorChain<PartialResultBooksSeriesIssue>()
        // Series are always sorted descending, issues follow the requested direction
        chain.addComparator(PartialResultBooksSeriesIssue.COMPARATOR_SERIES, true)
        chain.addComparator(PartialResultBooksSeriesIssue.COMPARATOR_ISSUE, !ascending)
        // Author and title only break ties and are added with reverse false, so they keep natural
        // order whatever the requested direction.
        if (settings.ignoreSortNames)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_DISPLAY_NAME as Comparator<PartialResultBooksSeriesIssue>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_AUTHOR_SORT_NAME as Comparator<PartialResultBooksSeriesIssue>, false)
        }
        if (settings.ignoreSortTitles)
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_TITLE as Comparator<PartialResultBooksSeriesIssue>, false)
        }
        else
        {
            chain.addComparator(PartialResultBooks.COMPARATOR_SORT_TITLE as Comparator<PartialResultBooksSeriesIssue>, false)
        }
        return chain
    }

    override fun performJoinsForQueryBuilder(helper: DatabaseHelper, builder: QueryBuilder<out Collectible, Int>)
    {
        super.performJoinsForQueryBuilder(helper, builder)

        try
        {
            val seriesDao = helper.getDaoForClass(Series::class.java)
            val seriesBuilder = seriesDao.queryBuilder()
            // A left join keeps books that have no series in the result, with NULL series columns.
            builder.leftJoin(seriesBuilder)
        }
        catch (e: SQLException)
        {
            // An SQLException is only printed, so the method returns normally without the series
            // join.
            e.printStackTrace()
        }
    }

    override fun updatePartialResult(result: PartialResultBooksSeriesIssue, cursor: DatabaseHelper.WrappedCursor, index: Int, prefs: Prefs)
    {
        var index = index
        // The base class gets the index shifted back by this option's column count, while this
        // option's own columns start at index.
        super.updatePartialResult(result, cursor, index - COLUMNS.size, prefs)

        val seriesDisplayName = cursor.getString(index)
        // Each prefix increment steps one column on, so these reads must follow the COLUMNS order:
        // display name, sort name, issue number.
        val seriesSortName = cursor.getString(++index)
        var issueNumber: String? = cursor.getString(++index)
        // A stored issue of "0" is treated as no issue, so it is neither saved on the result nor
        // passed into the cell text.
        if ("0" == issueNumber)
        {
            issueNumber = null
        }
        result.seriesDisplayName = seriesDisplayName
        result.seriesSortName = seriesSortName
        result.issueNumber = issueNumber
        result.cellField = CLZStringUtils.concatWithSeparator(seriesDisplayName, issueNumber, " - ")
    }

    companion object
    {
        private val COLUMNS = listOf(DatabaseHelper.compileColumns("series", "displayname"),
                                     DatabaseHelper.compileColumns("series", "sortname"),
                                     DatabaseHelper.compileColumns("book", "issueNumber"))
    }
}
