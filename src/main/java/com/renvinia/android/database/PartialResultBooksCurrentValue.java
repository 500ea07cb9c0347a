/*
 * Book result carrying a current-value string, with a comparator that sorts results by that string
 * through PartialResult.ALPHA_NUM_COMPARATOR.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultBooksCurrentValue extends PartialResultBooks {

	public static final Comparator<PartialResultBooksCurrentValue> COMPARATOR_CURRENT_VALUE = new Comparator<PartialResultBooksCurrentValue>() {
		@Override
		public int compare(PartialResultBooksCurrentValue c1, PartialResultBooksCurrentValue c2) {
			return PartialResult.ALPHA_NUM_COMPARATOR.compare(c1.getCurrentValue(), c2.getCurrentValue());
		}
	};

	/**
	 * Stays null until setCurrentValue runs, and the comparator passes it unchanged to
	 * ALPHA_NUM_COMPARATOR.
	 */
	private String mCurrentValue;

	public PartialResultBooksCurrentValue(int id) {
		super(id);
	}

	public String getCurrentValue() {
		return mCurrentValue;
	}

	public void setCurrentValue(String currentValue) {
		mCurrentValue = currentValue;
	}
}
