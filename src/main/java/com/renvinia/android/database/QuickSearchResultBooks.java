/*
 * Extends the id-only search hit with a title, year, thumbnail URL and an author list that
 * getAuthorsString joins with a comma and a space.
 */
package com.renvinia.android.database;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class QuickSearchResultBooks extends QuickSearchResult {
	private String mTitle;
	private String mThumbUrl;
	private String mYear;
	private List<String> mAuthors = new ArrayList<>();

	public QuickSearchResultBooks(int id, String mTitle, String mYear, String mThumbUrl) {
		super(id);
		this.mTitle = mTitle;
		this.mYear = mYear;
		this.mThumbUrl = mThumbUrl;
	}

	public void addAuthor(String author) {
		// Null or empty names are skipped, so the joined string has no blank entries between
		// commas.
		if (!TextUtils.isEmpty(author)) {
			mAuthors.add(author);
		}
	}

	public String getAuthorsString() {
		// With no authors added, the join gives an empty string.
		return StringUtils.join(mAuthors, ", ");
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getYear() {
		return mYear;
	}
}
