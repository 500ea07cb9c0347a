/*
 * Sorts book results by series and then by volume. It adds volume and series display and sort
 * names to the partial-result query and left-joins the Volume and Series tables. It reads those
 * four values back into each PartialResultBooksSeriesVolume and builds the cell text from them.
 * Ties are broken by author and then by title, and list sections come from the first character of
 * the series sort name.
 */
package com.renvinia.android.sorting;

import android.text.TextUtils;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultBooks;
import com.renvinia.android.database.PartialResultBooksSeriesVolume;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.entity.Series;
import com.renvinia.android.entity.Volume;
import com.renvinia.android.util.Prefs;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;
import org.roboguice.shaded.goole.common.collect.Lists;

public class SortOptionSeriesVolume extends SortOption<PartialResultBooksSeriesVolume> {
	
	/**
	 * The order matters: updatePartialResult reads these columns at startIndex + 0 to + 3 in
	 * exactly this sequence.
	 */
	private static final List<String> COLUMNS
		= Arrays.asList(DatabaseHelper.compileColumns("volume", "displayname"),
						DatabaseHelper.compileColumns("volume", "sortname"),
						DatabaseHelper.compileColumns("series", "displayname"),
						DatabaseHelper.compileColumns("series", "sortname"));
	
	public SortOptionSeriesVolume(String displayName, String fieldName, boolean ascendingPreference, boolean ascendingPreferenceIsFixed) {
		super(displayName, fieldName, ascendingPreference, ascendingPreferenceIsFixed);
	}
	
	@Override
	public List<String> getPartialResultsColumns() {
		List<String> columns = super.getPartialResultsColumns();
		// Appended after the parent's columns, so these four are last; the list returned by super
		// must be modifiable.
		columns.addAll(COLUMNS);
		return columns;
	}
	
	@Override
	public void performJoinsForQueryBuilder(DatabaseHelper databaseHelper, QueryBuilder<? extends Collectible, Integer> queryBuilder) {
		super.performJoinsForQueryBuilder(databaseHelper, queryBuilder);
		
		try {
			// Left joins keep books that have no volume or series, whose four columns then come
			// back empty.
			queryBuilder.leftJoin(databaseHelper.getDaoForClass(Volume.class).queryBuilder());
			queryBuilder.leftJoin(databaseHelper.getDaoForClass(Series.class).queryBuilder());
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public PartialResultBooksSeriesVolume getNewPartialResult(int collectibleId) {
		return new PartialResultBooksSeriesVolume(collectibleId);
	}
	
	@Override
	public void updatePartialResult(PartialResultBooksSeriesVolume result, DatabaseHelper.WrappedCursor cursor, int startIndex, Prefs prefs) {
		// The parent is given startIndex minus the four own columns; for example, with startIndex
		// 10 the parent gets 6 while this class reads columns 10 to 13.
		super.updatePartialResult(result, cursor, startIndex - COLUMNS.size(), prefs);
		
		String volumeDisplayName = cursor.getString(startIndex + 0);
		String volumeSortName = cursor.getString(startIndex + 1);
		String seriesDisplayName = cursor.getString(startIndex + 2);
		String seriesSortName = cursor.getString(startIndex + 3);

		result.setVolumeDisplayName(volumeDisplayName);
		result.setVolumeSortName(volumeSortName);
		result.setSeriesDisplayName(seriesDisplayName);
		result.setSeriesSortName(seriesSortName);
		
		// The cell shows the series display name and the volume display name joined by ", ".
		result.setCellField(CLZStringUtils.concatWithSeparator(seriesDisplayName, volumeDisplayName, ", "));
	}
	
	@Override
	protected ComparatorChain<PartialResultBooksSeriesVolume> getComparatorChain(boolean ascending, SortSettings sortSettings) {
		ComparatorChain<PartialResultBooksSeriesVolume> chain = super.getComparatorChain(ascending, sortSettings);
		
		// The boolean is ComparatorChain's reverse flag, so only the series order follows the
		// requested direction. Volume, author and title always sort ascending.
		chain.addComparator(PartialResultBooksSeriesVolume.COMPARATOR_SERIES, !ascending);
		chain.addComparator(PartialResultBooksSeriesVolume.COMPARATOR_VOLUME, false);
		// The author tie-break uses display names when sort names are ignored, and sort names
		// otherwise.
		if(sortSettings.getIgnoreSortNames()) {
			chain.addComparator((Comparator<PartialResultBooksSeriesVolume>) (Comparator) PartialResultBooks.Companion.getCOMPARATOR_AUTHOR_DISPLAY_NAME(), false);
		} else {
			chain.addComparator((Comparator<PartialResultBooksSeriesVolume>) (Comparator) PartialResultBooks.Companion.getCOMPARATOR_AUTHOR_SORT_NAME(), false);
		}
		// The title tie-break likewise switches between plain titles and sort titles.
		if(sortSettings.getIgnoreSortTitles()) {
			chain.addComparator((Comparator<PartialResultBooksSeriesVolume>) (Comparator) PartialResultBooks.Companion.getCOMPARATOR_TITLE(), false);
		} else {
			chain.addComparator((Comparator<PartialResultBooksSeriesVolume>) (Comparator) PartialResultBooks.Companion.getCOMPARATOR_SORT_TITLE(), false);
		}
		
		return chain;
	}
	
	@Override
	public List<String> getSectionTitlesForDirection(boolean ascending) {
		List<String> azTitles = getDefaultAZSectionTitles();
		// For descending order the default A–Z section titles are reversed so that they match the
		// list.
		return ascending ? azTitles : Lists.reverse(azTitles);
	}
	
    @Override
    public String getSectionTitleForResult(PartialResultBooksSeriesVolume result, SortSettings sortSettings) {
        // The section is the first character of the series sort name, so "Dune" gives "D" with no
        // case change; results without a series sort name fall into the "" section.
        return (!TextUtils.isEmpty(result.getSeriesSortName())) ? result.getSeriesSortName().substring(0, 1) : "";
    }

	@Override
	public boolean shouldShowInListView() {
		return true;
	}
}
