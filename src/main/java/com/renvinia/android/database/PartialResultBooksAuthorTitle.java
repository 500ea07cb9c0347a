/*
 * Book result subtype that adds nothing beyond its id-taking constructor.
 */
package com.renvinia.android.database;

public class PartialResultBooksAuthorTitle extends PartialResultBooks {

	public PartialResultBooksAuthorTitle(int id) {
		super(id);
	}
}
