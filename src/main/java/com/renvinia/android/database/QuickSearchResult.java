/*
 * Holds the database id of one quick search hit.
 */
package com.renvinia.android.database;

public class QuickSearchResult {
	private int mId;

	public QuickSearchResult(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}
}
