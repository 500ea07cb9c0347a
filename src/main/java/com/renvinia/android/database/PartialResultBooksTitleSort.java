/*
 * Stores a sort title normalized through CLZStringUtils, falling back to the item's title.
 */
package com.renvinia.android.database;

import android.text.TextUtils;

import com.renvinia.CLZStringUtils;

public class PartialResultBooksTitleSort extends PartialResultBooks {

	private String mSortTitle = "";

	public PartialResultBooksTitleSort(int id) {
		super(id);
	}

	public void setNormalizedSortTitle(String sortTitle) {
		mSortTitle = sortTitle;

		if (TextUtils.isEmpty(mSortTitle)) {
			mSortTitle = getTitle();
		}
		mSortTitle = CLZStringUtils.normalizeForSorting(mSortTitle);
	}
}
