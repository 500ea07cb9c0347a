/*
 * Book version of the barcode-scan screen. Each scanned barcode becomes an ISBN book search, and
 * the searches are listed with their state. Tapping a row opens the single result in a detail
 * fragment, or offers to submit the barcode when nothing was found. createSearch and addCoreSearch
 * both skip an ISBN that is already in getCoreSearches, so each ISBN is searched only once. The
 * adapter shows that shared list, and refreshList hands it over again. While the submit form is
 * open, mBlockScanning is set, and either listener callback clears it.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchBooks;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.add.MissingBarcodeFragment;
import com.renvinia.android.add.MissingBarcodeFragmentBooks;
import com.renvinia.android.util.CLZArrayAdapter;
import com.renvinia.javamobile.android.books.R;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

public class AddAutoBarocodeSearchFragmentBooks extends AddAutoBarcodeSearchFragment {

	private final static String LOG = AddAutoBarocodeSearchFragmentBooks.class.getSimpleName();
	private final static String FRAGMENT_TAG_MISSING_BARCODE = "FRAGMENT_TAG_MISSING_BARCODE";

	private MyAdapter mArrayAdapter;

	@Inject private Injector mInjector;
	@Inject private InputMethodManager mInputMethodManager;

	@Override
	protected void addCoreSearch(CoreSearch coreSearch) {
		super.addCoreSearch(coreSearch);

		// A search whose ISBN matches one already listed returns early, with no second background
		// search. StringUtils.equals treats two null ISBNs as a match.
		for (CoreSearch cs : getCoreSearches()) {
			if (StringUtils.equals(((CoreSearchBooks) coreSearch).getISBN(), ((CoreSearchBooks) cs).getISBN())) // We already have that one, do nothing
				return;
		}

		getCoreSearches().add(coreSearch);
		coreSearch.startSearchingInBackground(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_barcodesearch, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mArrayAdapter = new MyAdapter(getActivity(), R.layout.search_listviewitem);
		getListView().setAdapter(mArrayAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the parent tab fragment reports that it is loading.
				if (getParentTabFragment() != null && getParentTabFragment().isLoading()) return;

				mInputMethodManager.hideSoftInputFromWindow(getListView().getWindowToken(), 0);
				CoreSearch coreSearch = mArrayAdapter.getItem(position);

				// With no results, a tap only opens the submit form if the search can be
				// submitted. With more than one result, a tap does nothing, because only the
				// single-result branch opens a detail fragment.
				if (coreSearch.getCoreSearchResults().size() == 0) {
					if (coreSearch.canSubmit()) {
						showSubmitBarcodeDialog(coreSearch);
					}
				}
				else if (coreSearch.getCoreSearchResults().size() == 1) {
					AddAutoDetailFragment detailFragment = mInjector.getInstance(AddAutoDetailFragmentBooks.class);
					detailFragment.setCoreSearchResult(coreSearch.getCoreSearchResults().get(0));
					if (getParentTabFragment() != null) {
						getParentTabFragment().addFragment(AddAutoBarocodeSearchFragmentBooks.this, detailFragment);
					}
				}
			}
		});
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Searches created before the view existed appear at once, because the adapter gets the
		// fragment's own list.
		mArrayAdapter.setItems(getCoreSearches());

		if (getParentTabFragment() != null) {
			getParentTabFragment().updateButtons();
		}

		// Asks for the soft keyboard to be shown when this screen's window gets focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected CoreSearch createSearch(String barcode) {
		CoreSearchBooks coreSearch = null;
		boolean foundInList = false;
		// The loop only decides foundInList. If the ISBN is already listed, the method returns
		// null instead of a new search. Example: scanning the same ISBN twice yields a search the
		// first time and null the second.
		for (int i = 0; i < getCoreSearches().size(); i++) {
			coreSearch = (CoreSearchBooks) getCoreSearches().get(i);

			if (StringUtils.equals(coreSearch.getISBN(), barcode)) {
				foundInList = true;
				break;
			}
		}

		if (!foundInList) {
			CoreSearchBooks coreSearchBooks = mInjector.getInstance(CoreSearchBooks.class);
			coreSearchBooks.setISBN(barcode);
			coreSearchBooks.setQueryType(CoreSearchBooks.QueryType.BOOK_SEARCH);
			addCoreSearch(coreSearchBooks);
			return coreSearchBooks;
		}

		return null;
	}

	@Override
	public void refreshList() {
		mArrayAdapter.setItems(getCoreSearches());
		mArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public void coreSearchDidEnd(CoreSearch coreSearch, CoreSearch.Response response) {
		super.coreSearchDidEnd(coreSearch, response);

		// Once a search ends, a submittable search opens the submit form straight away, without
		// waiting for a tap.
		if (coreSearch.canSubmit()) {
			showSubmitBarcodeDialog(coreSearch);
		}
	}

	@Override
	protected void showSubmitBarcodeDialog(CoreSearch coreSearch) {
		super.showSubmitBarcodeDialog(coreSearch);

		// Scanning stays blocked while the form is shown. The two listener callbacks below are
		// what clear the flag again.
		this.mBlockScanning = true;
		mInputMethodManager.hideSoftInputFromWindow(getListView().getWindowToken(), 0);

		final CoreSearchBooks coreSearchBooks = (CoreSearchBooks) coreSearch;
		final MissingBarcodeFragmentBooks missingBarcodeFragmentBooks = mInjector.getInstance(MissingBarcodeFragmentBooks.class);
		missingBarcodeFragmentBooks.setBarcode(coreSearchBooks.getISBN());
		missingBarcodeFragmentBooks.setMissingBarcodeFragmentListener(new MissingBarcodeFragment.MissingBarcodeFragmentListener() {
			@Override
			public void didSuccessfullySubmit(MissingBarcodeFragment missingBarcodeFragment, CoreSearchResult coreSearchResult) {
				mBlockScanning = false;
				getActivity().getSupportFragmentManager().beginTransaction().remove(missingBarcodeFragment).commit();
				// The submitted result is appended to this search, which moves it into the
				// single-result state. A later tap then opens the detail fragment.
				coreSearchBooks.getCoreSearchResults().add(coreSearchResult);
				mArrayAdapter.notifyDataSetChanged();

				if (getParentTabFragment() != null) {
					getParentTabFragment().updateButtons();
				}
			}

			@Override
			public void cancelSubmit(MissingBarcodeFragment missingBarcodeFragment) {
				mBlockScanning = false;
				getActivity().getSupportFragmentManager().beginTransaction().remove(missingBarcodeFragment).commit();
			}
		});

		// Large layouts show the form as a dialog. Other layouts add it over coordinatorLayout on
		// the back stack, so Back removes it.
		if (getResources().getBoolean(R.bool.large_layout)) {
			missingBarcodeFragmentBooks.show(getActivity().getSupportFragmentManager(), "derp");
		}
		else {
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.coordinatorLayout, missingBarcodeFragmentBooks, FRAGMENT_TAG_MISSING_BARCODE);
			transaction.addToBackStack(null);
			transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
			transaction.commit();
		}
	}

	/**
	 * Fills one row per search from the same list the fragment keeps, casting each to
	 * CoreSearchBooks.
	 */
	private class MyAdapter extends CLZArrayAdapter<CoreSearch> {

		public MyAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent, CoreSearch item) {
			CoreSearchBooks coreSearchBooks = (CoreSearchBooks) item;

			TextView titleTextView = (TextView) view.findViewById(R.id.listviewitemtitle);
			TextView authorTextView = (TextView) view.findViewById(R.id.listviewitemauthors);
			TextView isbnTextView = (TextView) view.findViewById(R.id.listviewitembarcode);
			ImageView thumbImageView = (ImageView) view.findViewById(R.id.listviewitemcover);

			String searchQuery = item.getSearchQuery();

			// A row has four states: searching, "No results", one result with title, author and
			// "format - ISBN", or a count such as "3 Results".
			if (!item.didSearch()) {
				titleTextView.setText(searchQuery);
				authorTextView.setText("Searching");
			}
			else {
				if (item.getCoreSearchResults().size() == 0) {
					titleTextView.setText(searchQuery);
					authorTextView.setText("No results");
				}
				else if (item.getCoreSearchResults().size() == 1) {
					// setHighLightedIfExists is applied to all three text views before they are
					// filled.
					CoreSearchResultBooks coreSearchResultBooks = (CoreSearchResultBooks) item.getExactMatch();

					setHighLightedIfExists(coreSearchResultBooks, false, titleTextView, authorTextView, isbnTextView);

					titleTextView.setText(coreSearchResultBooks.getTitle());
					authorTextView.setText(coreSearchResultBooks.getAuthor());
					String isbnString = CLZStringUtils.concatWithSeparator(coreSearchResultBooks.getFormat(), coreSearchResultBooks.getISBN(), " - ");
					isbnTextView.setText(isbnString);
				}
				else {
					titleTextView.setText(searchQuery);
					authorTextView.setText(item.getCoreSearchResults().size() + " Results");
				}
			}

			// The thumbnail is loaded for every row whatever its state. The placeholder cover
			// shows until the image arrives.
			Picasso.with(AddAutoBarocodeSearchFragmentBooks.this.getContext())
			       .load(item.getThumbURLString())
			       .placeholder(R.drawable.cover_placeholder_thumb)
			       .into(thumbImageView);

			return view;
		}
	}
}
