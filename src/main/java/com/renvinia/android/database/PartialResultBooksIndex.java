/*
 * Book result that keeps its own index by overriding the inherited accessors, with a comparator
 * ordering results by that index.
 */
package com.renvinia.android.database;

import java.util.Comparator;

public class PartialResultBooksIndex extends PartialResultBooks {

	public static final Comparator<PartialResultBooksIndex> COMPARATOR_INDEX = new Comparator<PartialResultBooksIndex>() {
		@Override
		public int compare(PartialResultBooksIndex c1, PartialResultBooksIndex c2) {
			// Sorts ascending: indexes 2 and 5 give -3, so 2 sorts first.
			return c1.getIndex() - c2.getIndex();
		}
	};

	private int mIndex;

	public PartialResultBooksIndex(int id) {
		super(id);
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

	@Override
	public void setIndex(int index) {
		mIndex = index;
	}
}
