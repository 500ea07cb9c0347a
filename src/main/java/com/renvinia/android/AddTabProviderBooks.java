/*
 * Builds the book app's add options: a core search option whose two tuples pair the injector-made
 * barcode search fragment with the label ISBN and the title search fragment with Author/Title,
 * then a manual option with no tuples.
 */
package com.renvinia.android;

import com.renvinia.R;
import com.renvinia.android.add.AddAutoBarcodeSearchFragmentBooks;
import com.renvinia.android.add.AddAutoTitleSearchFragmentBooks;
import com.renvinia.android.interf.AddTabProvider;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

public class AddTabProviderBooks extends AddTabProvider {
	@Inject private Injector mInjector;
	@Inject private AppConstants mAppConstants;

	@Override
	public List<AddOption> getAddOptions() {
		List<AddOption> result = new ArrayList<AddOption>();
		{
			List<AddTuple> addTuples = new ArrayList<AddTuple>();
			addTuples.add(new AddTuple(mInjector.getInstance(AddAutoBarcodeSearchFragmentBooks.class), "ISBN"));
			addTuples.add(new AddTuple(mInjector.getInstance(AddAutoTitleSearchFragmentBooks.class), "Author/Title"));
			// Counts 1 and 2 ask the app constants for the collectible's singular and plural
			// names, which each option carries.
			result.add(new AddOption("Add Books from Core", R.drawable.ic_add, addTuples, mAppConstants.collectibleNameForCount(1), mAppConstants.collectibleNameForCount(2)));
		}
		{
			List<AddTuple> addTuples = new ArrayList<AddTuple>();
			// The manual option gets an empty tuple list, so no search fragments are attached to
			// it.
			result.add(new AddOption("Add Manually", R.drawable.ic_note_add, addTuples, mAppConstants.collectibleNameForCount(1), mAppConstants.collectibleNameForCount(2)));
		}
		return result;
	}
	
}
