/*
 * Book result that records year, month, day and an index as plain ints. Each field has its own
 * ascending comparator. The comparators are separate, so a full date order needs them applied in
 * year, then month, then day sequence.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultDateAdded extends PartialResultBooks {

	public static final Comparator<PartialResultDateAdded> COMPARATOR_DATE_ADDED_YEAR = new Comparator<PartialResultDateAdded>() {
		@Override
		public int compare(PartialResultDateAdded p1, PartialResultDateAdded p2) {
			// Subtraction gives ascending order: for years that differ by two, the result is -2 or
			// 2.
			return p1.getYear() - p2.getYear();
		}
	};
	public static final Comparator<PartialResultDateAdded> COMPARATOR_DATE_ADDED_MONTH = new Comparator<PartialResultDateAdded>() {
		@Override
		public int compare(PartialResultDateAdded p1, PartialResultDateAdded p2) {
			// Months 3 and 11 give -8, which places month 3 first.
			return p1.getMonth() - p2.getMonth();
		}
	};
	public static final Comparator<PartialResultDateAdded> COMPARATOR_DATE_ADDED_DAY = new Comparator<PartialResultDateAdded>() {
		@Override
		public int compare(PartialResultDateAdded p1, PartialResultDateAdded p2) {
			return p1.getDay() - p2.getDay();
		}
	};

	/**
	 * Reads this class's own mIndex through the overridden getIndex, not whatever index the
	 * superclass keeps.
	 */
	public static final Comparator<PartialResultDateAdded> COMPARATOR_DATE_ADDED_INDEX = new Comparator<PartialResultDateAdded>() {
		@Override
		public int compare(PartialResultDateAdded p1, PartialResultDateAdded p2) {
			return p1.getIndex() - p2.getIndex();
		}
	};

	private int mDay;
	/**
	 * getIndex and setIndex are both overridden to use this field, so the superclass's own index
	 * handling is bypassed for this type.
	 */
	private int mIndex;
	private int mMonth;
	private int mYear;

	public PartialResultDateAdded(int id) {
		super(id);
	}

	public int getDay() {
		return mDay;
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

	public int getMonth() {
		return mMonth;
	}

	public int getYear() {
		return mYear;
	}

	public void setDay(int day) {
		mDay = day;
	}

	@Override
	public void setIndex(int index) {
		mIndex = index;
	}

	public void setMonth(int month) {
		mMonth = month;
	}

	public void setYear(int year) {
		mYear = year;
	}
}
