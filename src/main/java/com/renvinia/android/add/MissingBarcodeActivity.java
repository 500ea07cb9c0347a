/*
 * Shows a dialog-style, single-panel screen for a barcode whose ISBN was not recognized, hosting a
 * MissingBarcodeFragmentBooks inside the root frame layout. The barcode arrives as an intent extra
 * and is handed to the fragment. A successful submit stores the search result in the static
 * MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT field and closes the activity, while
 * cancelling only closes it.
 */
package com.renvinia.android.add;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.renvinia.R;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.RoboORMSherlockActivity;
import com.google.inject.Inject;
import com.google.inject.Injector;

public class MissingBarcodeActivity extends RoboORMSherlockActivity {
	
	private static final String FRAGMENT_TAG_MISSING_BARCODE = "FRAGMENT_TAG_MISSING_BARCODE";
	
	private MissingBarcodeFragmentBooks mMissingBarcodeFragmentBooks;
	@Inject
	private Injector mInjector;
	
	private String mBarcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_panel);

		setSupportActionBar((Toolbar) findViewById(com.renvinia.javamobile.android.books.R.id.toolbar));
		getSupportActionBar().setTitle("ISBN not recognized");

		Bundle args = getIntent().getExtras();
		if(args != null) {
			// mBarcode stays null when the intent carries no extras, and that null is still passed
			// to the fragment below.
			mBarcode = args.getString("INTENT_EXTRA_STRING_BARCODE");
		}
		
		// Looking the fragment up by tag first means a fragment the manager restored after
		// recreation is reused rather than a second copy being added.
		mMissingBarcodeFragmentBooks = (MissingBarcodeFragmentBooks) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MISSING_BARCODE);
		if(mMissingBarcodeFragmentBooks == null) {
			mMissingBarcodeFragmentBooks = mInjector.getInstance(MissingBarcodeFragmentBooks.class);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(com.renvinia.javamobile.android.books.R.id.root_framelayout, mMissingBarcodeFragmentBooks, FRAGMENT_TAG_MISSING_BARCODE);
			transaction.commit();
		}
		
		// Barcode and listener are set on every create, so a restored fragment also gets them from
		// the current activity instance.
		mMissingBarcodeFragmentBooks.setBarcode(mBarcode);
		mMissingBarcodeFragmentBooks.setMissingBarcodeFragmentListener(new MissingBarcodeFragment.MissingBarcodeFragmentListener() {
			@Override
			public void didSuccessfullySubmit(MissingBarcodeFragment fragment, CoreSearchResult missingBarcodeSearchResult) {
				// The result leaves through a static field rather than an activity result, and it
				// is set before finish.
				MissingBarcodeResult.MISSING_BARCODE_SEARCHRESULT = missingBarcodeSearchResult;
				finish();
			}
			
			@Override
			public void cancelSubmit(MissingBarcodeFragment fragment) {
				finish();
			}
		});
	}
	
	@Override
	protected boolean isDialogActivity() {
		return true;
	}
}
