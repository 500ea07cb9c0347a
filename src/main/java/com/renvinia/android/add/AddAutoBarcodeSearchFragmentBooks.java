/*
 * Adds books by barcode: each scanned barcode becomes a book search keyed by ISBN, and barcodes
 * already in the queue are detected by exact ISBN match. A phone or tablet layout manager, chosen
 * in onCreate, supplies the layout and sends detail display to a bottom sheet, whose add action
 * forwards the single result to the add-tab listener. When a search needs manual help,
 * showSubmitBarcodeScreen stores it in mCurrentMissingBarcodeSearch and launches the
 * missing-barcode activity. The activity-result callback reads that field, attaches the returned
 * result to it and clears it. Onboarding stays up until dismissed, and only while the queue is
 * empty.
 */
package com.renvinia.android.add;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvinia.R;
import com.renvinia.android.BookPrefs;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchBooks;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.fragment.AddAutoDetailFragment;
import com.renvinia.android.search.CoreSearchParametersBase;
import com.renvinia.android.search.CoreSearchParametersSearchBook;
import com.renvinia.android.util.ListUtil;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.List;

import org.apache.commons.collections4.ListUtils;

public class AddAutoBarcodeSearchFragmentBooks extends AddAutoTabSearchQueueFragment<CoreSearchBooks> {
	@Inject
	private BookPrefs mBookPrefs;
	@Inject
	private Injector mInjector;

	private AddAutoTabFragment.LayoutManager mLayoutManager;
	private ActivityResultLauncher<MissingBarcodeActivityBooks.MissingBarcodeActivityBooksInput> mMissingBarcodeActivityLauncher;
	private CoreSearch mCurrentMissingBarcodeSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout manager is picked before super.onCreate, so it already exists when
		// getLayoutResourceId and the view callbacks delegate to it.
		var isPhone = determineLayout() == AddAutoTabFragment.Layout.PHONE;
		mLayoutManager = isPhone ? new PhoneLayoutManagerBarcodeBook() : new TabletLayoutManagerBarcodeBook();

		super.onCreate(savedInstanceState);

		// register for results
		mMissingBarcodeActivityLauncher = registerForActivityResult(new MissingBarcodeActivityBooks.Contract(),
				output -> {
					// Results are dropped when no search is pending or when the activity returned
					// no result.
					if (mCurrentMissingBarcodeSearch == null) return;

					CoreSearchResultBooks coreSearchResult = output.getSearchResult();
					if (coreSearchResult == null) return;

					// The returned result is marked selected, tied to the pending search, and
					// appended to that search's results, so the list reload and the saved queue
					// both include it.
					coreSearchResult.setIsSelected(true);
					coreSearchResult.setOverrideBarcodeWithSearch(mCurrentMissingBarcodeSearch);
					mCurrentMissingBarcodeSearch.getCoreSearchResults().add(coreSearchResult);

					getCoreSearchFragment().reloadList();
					saveQueue();

					// Clearing the pending search before willBecomeActive keeps a later result
					// from being attached to this search a second time.
					mCurrentMissingBarcodeSearch = null;
					willBecomeActive();
				});
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLayoutManager.onViewCreated(view);
		getCoreSearchFragment().setSelectionMode(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The layout manager is torn down after the base class has released the view.
		mLayoutManager.onViewDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A detail sheet left open is closed on every resume, for example when returning from the
		// missing-barcode activity.
		dismissDetailSheet();
	}

	@Override
	public String getAddActionForAnalytics() {
		return "add_by_barcode";
	}

	@Override
	void dismissDetailSheet() {
		// dismiss the detail bottom sheet if it is shown
		if (getChildFragmentManager().findFragmentByTag("ModalBottomSheet") != null) {
			((BookDetailBottomSheet)getChildFragmentManager().findFragmentByTag("ModalBottomSheet")).dismiss();
		}
	}

	@Override
	public void clearSearchAndFocusKeyboard() {}

	@Override
	int getOnboardingLayoutId() {
		return R.layout.addauto_onboarding_layout_no_arrow;
	}

	@Override
	protected Class<? extends AddAutoDetailFragment> getAddAutoDetailFragmentClass() {
		return AddAutoDetailFragmentBook.class;
	}

	@Override
	protected boolean shouldScanExtensionBarcodes() {
		return false;
	}

	@Override
	int getOnboardingTopMarginDp() {
		return 0;
	}

	@Override
	int getOnboardingLeftMarginDp() {
		return 0;
	}

	@Override
	int getLayoutResourceId() {
		return mLayoutManager.getLayoutResourceId();
	}

	@Override
	AddSearchResultsServiceOptions getAddSearchResultsOptions(List<CoreSearchResult> coreSearchResults) {
		// Default options are returned whatever the results are.
		return new AddSearchResultsServiceOptions();
	}

	@Override
	boolean shouldShowOnboardingView() {
		// Both conditions must hold. With the flag still true, a single queued search already
		// hides onboarding.
		return mBookPrefs.getShouldShowAddAutoOnboardingIsbnTab() && getNumberOfSearchesInQueue() == 0;
	}

	@Override
	void userDidDismissOnboardingView() {
		// Dismissing clears the stored flag, so onboarding stays hidden on later visits even when
		// the queue is empty.
		mBookPrefs.setShouldShowAddAutoOnboardingIsbnTab(false);
	}

	@Override
	String getOnboardingText() {
		return "Point your camera at the\nISBN barcode on your book.\n\nTap the keyboard icon to\nenter the ISBN manually.";
	}

	@Override
	@Nullable
	protected CoreSearchBooks createSearch(String barcode) {
		// Returns null without a context, so callers must accept a null search.
		if (getContext() == null) return null;

		CoreSearchParametersBase coreSearchParametersBase = new CoreSearchParametersBase(getContext(), getIAPHelper(), mBookPrefs);

		// The barcode goes in the third position with the other two positional values null,
		// followed by the primary and secondary region codes from prefs.
		CoreSearchParametersSearchBook coreSearchParametersSearchBook = new CoreSearchParametersSearchBook(coreSearchParametersBase, null, barcode, null,
				mBookPrefs.getPrimaryBookRegion().getCode(), mBookPrefs.getSecondaryBookRegion().getCode());

		// The search comes from the injector so its injected members are filled. Its ISBN is also
		// set directly, which is what doesBarcodeSearchExist and showSubmitBarcodeScreen read
		// back.
		CoreSearchBooks coreSearchBooks = mInjector.getInstance(CoreSearchBooks.class);
		coreSearchBooks.setISBN(barcode);
		coreSearchBooks.setCoreSearchParameters(coreSearchParametersSearchBook);

		return coreSearchBooks;
	}

	@Override
	protected boolean doesBarcodeSearchExist(@Nullable List<CoreSearchBooks> coreSearchBooksList, String barcode) {
		// A null list counts as empty. The match is exact string equality, so the same code with
		// and without a leading zero gives two searches.
		for (CoreSearchBooks coreSearchBooks : ListUtils.emptyIfNull(coreSearchBooksList)) {
			if (barcode.equals(coreSearchBooks.getISBN())) return true;
		}
		return false;
	}

	@Override
	protected void showSubmitBarcodeScreen(CoreSearchBooks coreSearch) {
		String isbn = coreSearch.getISBN();
		// Searches without an ISBN do not open the submit screen.
		if (TextUtils.isEmpty(isbn)) return;

		// The search is remembered for the result callback, and scanning stops before the activity
		// takes over.
		mCurrentMissingBarcodeSearch = coreSearch;
		getBarcodeScanFragment().stopScanning();

		// go to activity
		mMissingBarcodeActivityLauncher.launch(new MissingBarcodeActivityBooks.MissingBarcodeActivityBooksInput(isbn));
	}

	@Override
	protected BarcodeHelpFragment getNewBarcodeHelpFragment() {
		return new BarcodeHelpFragmentBooks();
	}

	@Override
	void showDetailsFragment() {
		mLayoutManager.showDetailsFragment();
	}

	@Override
	void loadSearchResultInDetailsFragment(CoreSearchResult coreSearchResult) {
		mLayoutManager.loadSearchResultInDetailsFragment(coreSearchResult);
	}

	/**
	 * Wraps the sheet's result in a one-element list and passes along the collection status chosen
	 * in the sheet. Nothing happens when no add-tab listener is set.
	 */
	private BookDetailBottomSheet.Listener mBottomSheetListener = (sheet, coreSearchResult, collectionStatus) -> {
		if (getAddTabListener() != null) {
			List<CoreSearchResult> searchResults = ListUtil.asList(new CoreSearchResult[]{coreSearchResult});
			getAddTabListener().shouldAddSearchResults(searchResults, collectionStatus, getAddSearchResultsOptions(searchResults));
		}
	};

	/**
	 * The fixed tag is what lets dismissDetailSheet find this sheet again.
	 */
	private void showBottomDetailSheetFor(CoreSearchResultBooks coreSearchResult) {
		BookDetailBottomSheet fragment = mInjector.getInstance(BookDetailBottomSheet.class);
		fragment.searchResult = coreSearchResult;
		fragment.setListener(mBottomSheetListener);
		fragment.show(getChildFragmentManager(), "ModalBottomSheet");
	}

	/**
	 * Tablet variant with the shared barcode layout and its own splitter id. Details go to the
	 * bottom sheet, so showDetailsFragment does nothing.
	 */
	private class TabletLayoutManagerBarcodeBook extends TabletLayoutManagerBarcodeDualPanel {
		@Override
		int getLayoutResourceId() {
			return R.layout.add_barcode_search;
		}

		@Override
		String getAddAutoSplitterSettingsId() {
			return "SPLITTER_ID_BARCODE_TABLET";
		}

		@Override
		void showDetailsFragment() {}

		@Override
		void loadSearchResultInDetailsFragment(CoreSearchResult coreSearchResult) {
			// The cast expects book results and throws ClassCastException for any other type.
			showBottomDetailSheetFor((CoreSearchResultBooks) coreSearchResult);
		}
	}

	/**
	 * Phone counterpart of the tablet manager, differing only in base class and splitter id.
	 */
	private class PhoneLayoutManagerBarcodeBook extends PhoneLayoutManagerBarcode {
		@Override
		int getLayoutResourceId() {
			return R.layout.add_barcode_search;
		}

		@Override
		String getAddAutoSplitterSettingsId() {
			return "SPLITTER_ID_BARCODE_PHONE";
		}
		
		@Override
		void showDetailsFragment() {}

		@Override
		void loadSearchResultInDetailsFragment(CoreSearchResult coreSearchResult) {
			showBottomDetailSheetFor((CoreSearchResultBooks) coreSearchResult);
		}
	}
}
