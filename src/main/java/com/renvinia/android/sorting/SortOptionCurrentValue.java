/*
 * Sorts and labels book results by their current value in cents. It adds that column to the query,
 * reads it back into a numeric partial result, shows it as a priced cell caption, and orders
 * results by value, then author, then title.
 */
package com.renvinia.android.sorting;

import com.renvinia.android.database.DatabaseHelper;
import com.renvinia.android.database.PartialResultBooks;
import com.renvinia.android.database.PartialResultBooksNumber;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.PriceStringUtils;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.comparators.ComparatorChain;

public class SortOptionCurrentValue extends SortOption<PartialResultBooksNumber> {

	private static final List<String> COLUMNS = Collections.singletonList(DatabaseHelper.compileColumns("book","currentValueCents"));
	
	public SortOptionCurrentValue(String intentString, String menuTitle, boolean defaultOrder, boolean showFirstLevel,SortClass sortClass) {
		super(intentString, menuTitle, defaultOrder, showFirstLevel, sortClass);
	}
	
	@Override
	public List<String> getPartialResultsColumns() {
		List<String> columns = super.getPartialResultsColumns();
		// Appended after the superclass columns, so the value column is the last one read;
		// updatePartialResult relies on this order.
		columns.addAll(COLUMNS);
		return columns;
	}
	
	@Override
	public PartialResultBooksNumber getNewPartialResult(int offset) {
		return new PartialResultBooksNumber(offset);
	}
	
	@Override
	public void updatePartialResult(PartialResultBooksNumber result, DatabaseHelper.WrappedCursor c, int offset,Prefs prefs) {
		// The value sits at offset and the superclass columns end just before it, so the
		// superclass is passed offset minus the one column added here: with offset 7 it is passed
		// 6.
		super.updatePartialResult(result, c, offset-COLUMNS.size(),prefs);
		int currentValueCents = c.getInt(offset);
		result.setNumber(currentValueCents);
		// A value of zero or less sets no caption, but the number is still stored for sorting.
		if (currentValueCents > 0) {
			result.setCellField("Value: " + PriceStringUtils.Companion.toPriceStringWithCurrency(currentValueCents,prefs.getCurrentClzCurrency()));
		}
	}

	@Override
	protected ComparatorChain getComparatorChain(boolean defaultSortOrder, SortSettings sortSettings) {
		ComparatorChain chain = super.getComparatorChain(defaultSortOrder, sortSettings);
		// The second argument reverses the comparison, so value sorts ascending only in the
		// default order, while author and title ties always sort ascending.
		chain.addComparator(PartialResultBooksNumber.COMPARATOR_NUMBER,!defaultSortOrder);
		if(sortSettings.getIgnoreSortNames()){
			chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_AUTHOR_DISPLAY_NAME(), false);
		}else{
			chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_AUTHOR_SORT_NAME(), false);
		}
		if(sortSettings.getIgnoreSortTitles()){
			chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_TITLE(), false);
		}else{
			chain.addComparator(PartialResultBooks.Companion.getCOMPARATOR_SORT_TITLE(), false);
		}
		return chain;
	}

	@Override
	public boolean shouldShowInListView() {
		return true;
	}
	
}
