/*
 * Sorts book results by series, then issue, then author and title, supplying the extra columns,
 * the series join, the comparator chain and A–Z section titles for that order.
 * getPartialResultsColumns appends the series display name, series sort name and issue number
 * columns, and updatePartialResult reads them back in that same order into a
 * PartialResultBooksSeriesIssue made by getNewPartialResult. Section titles come from the first
 * character of the series sort name.
 */
package com.renvinia.android.sorting;

import android.text.TextUtils;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultBooks;
import com.renvinia.android.database.PartialResultBooksSeriesIssue;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Series;
import com.renvinia.android.util.Prefs;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;
import org.roboguice.shaded.goole.common.collect.Lists;

public class SortOptionSeriesIssue extends SortOption<PartialResultBooksSeriesIssue>
{
  /**
   * Order matters: updatePartialResult reads these three columns back in exactly this sequence, so
   * any added or reordered entry must be mirrored there.
   */
  private static final List<String> COLUMNS = Arrays.asList(
    DatabaseHelper.compileColumns("series", "displayname"),
    DatabaseHelper.compileColumns("series", "sortname"),
    DatabaseHelper.compileColumns("book", "issueNumber")
  );
  
  public SortOptionSeriesIssue(String inDisplayString, String inDescriptionString, boolean inIsSelectable, boolean inIsSectioning)
  {
    super(inDisplayString, inDescriptionString, inIsSelectable, inIsSectioning);
  }
  
  @Override
  public PartialResultBooksSeriesIssue getNewPartialResult(int inValue)
  {
    return new PartialResultBooksSeriesIssue(inValue);
  }
	
  @Override
  protected ComparatorChain getComparatorChain(boolean inIsAscending, SortSettings inSortSettings)
  {
    ComparatorChain chain = super.getComparatorChain(inIsAscending, inSortSettings);
    
    // The second argument of addComparator reverses that comparator, so only the series order
    // flips for descending sorts; the issue, author and title tie-breakers always run forward,
    // after whatever comparators super added.
    chain.addComparator(PartialResultBooksSeriesIssue.COMPARATOR_SERIES, !inIsAscending);
    chain.addComparator(PartialResultBooksSeriesIssue.COMPARATOR_ISSUE, false); // always on
    
    // The ignore-sort-name settings choose between the display and sort variants of the author and
    // title comparators.
    if (inSortSettings.getIgnoreSortNames())
      chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_AUTHOR_DISPLAY_NAME(), false);
    else
      chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_AUTHOR_SORT_NAME(), false);
    
    if (inSortSettings.getIgnoreSortTitles())
      chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_TITLE(), false);
    else
      chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_SORT_TITLE(), false);
    
    return chain;
  }
  
  public List<String> getPartialResultsColumns()
  {
    // Appends to the list super returns, so the base columns come first and these three follow.
    List<String> columns = super.getPartialResultsColumns();
    columns.addAll(COLUMNS);
    return columns;
  }

  @Override
  public boolean shouldShowInListView()
  {
    return true; 
  }

  @Override
  public void updatePartialResult(PartialResultBooksSeriesIssue inPartialResult, DatabaseHelper.WrappedCursor inWrappedCursor, int inColumnIndex, Prefs inPrefs)
  {
    // The base class gets the index shifted back by COLUMNS.size(), which is 3; the reads below
    // start at the unshifted index and advance one column each.
    super.updatePartialResult(inPartialResult, inWrappedCursor, inColumnIndex - COLUMNS.size(), inPrefs);

    String seriesDisplayName = inWrappedCursor.getString(inColumnIndex++);
    String seriesSortName = inWrappedCursor.getString(inColumnIndex++);
    String issueNumber = inWrappedCursor.getString(inColumnIndex++);
    
    // An issue number of "0" is stored as null rather than kept as an issue, and that null also
    // goes into the cell text.
    if ("0".equals(issueNumber))
    {
      issueNumber = null;
    }
    
    inPartialResult.setSeriesDisplayName(seriesDisplayName);
    inPartialResult.setSeriesSortName(seriesSortName);
    inPartialResult.setIssueNumber(issueNumber);
    
    // The cell text joins the series display name and the issue number with " - " as the
    // separator.
    inPartialResult.setCellField(CLZStringUtils.concatWithSeparator(seriesDisplayName, issueNumber, " - "));
  }

  @Override
  public String getSectionTitleForResult(PartialResultBooksSeriesIssue inPartialResult, SortSettings inSortSettings)
  {
    // Uses the first character of the series sort name, so "Avengers" gives "A"; a null or empty
    // sort name yields an empty title.
    if (!TextUtils.isEmpty(inPartialResult.getSeriesSortName()))
    {
      return inPartialResult.getSeriesSortName().substring(0, 1);
    }

    // THIS SHOULD NEVER HAPPEN!!! BUG!!!
    return "";
  }
  
  @Override
  public List<String> getSectionTitlesForDirection(boolean inIsAscending)
  {
    // Descending sorts use the same A–Z titles in reverse, matching the reversed series
    // comparator; Lists.reverse returns a reversed view of the list.
    List<String> result = getDefaultAZSectionTitles();
    
    if (!inIsAscending)
    {
      result = Lists.reverse(result);
    }

    return result;
  }

  @Override
  public void performJoinsForQueryBuilder(DatabaseHelper inDatabaseHelper, QueryBuilder<? extends Collectible, Integer> inQueryBuilder)
  {
    super.performJoinsForQueryBuilder(inDatabaseHelper, inQueryBuilder);
    
    try
    {
      // A left join keeps books that have no series row; if building the join throws, the error is
      // only printed and the query goes on without the series join.
      inQueryBuilder.leftJoin(inDatabaseHelper.getDaoForClass(Series.class).queryBuilder());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

}
