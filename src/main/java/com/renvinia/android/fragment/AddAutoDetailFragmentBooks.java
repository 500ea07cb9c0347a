/*
 * Book detail fragment that inherits all of its behaviour from AddAutoDetailFragment and adds only
 * a log tag.
 */
package com.renvinia.android.fragment;

public class AddAutoDetailFragmentBooks extends AddAutoDetailFragment {

	private static final String LOG = AddAutoDetailFragmentBooks.class.getSimpleName();

}
