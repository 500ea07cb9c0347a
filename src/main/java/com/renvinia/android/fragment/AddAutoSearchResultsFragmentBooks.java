/*
 * Book version of the search results list. It shows mCoreSearchResultList through an edition
 * adapter whose first row is a header and whose other rows show each edition's ISBN and its
 * publisher and year. Tapping any row pushes an AddAutoDetailFragmentBooks for that result onto
 * the parent tab fragment. mListAdapter is only created in onViewCreated, so refreshList must not
 * be called before the view exists.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvinia.CLZStringUtils;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.database.Database;
import com.renvinia.android.util.CLZEditionArrayAdapter;
import com.renvinia.javamobile.android.books.R;
import com.google.inject.Inject;
import com.google.inject.Injector;

public class AddAutoSearchResultsFragmentBooks extends AddAutoSearchResultsFragment {

	private static final String LOG = AddAutoSearchResultsFragmentBooks.class.getSimpleName();

	@Inject private Database mDatabase;
	@Inject private Injector mInjector;
	private CoreSearchResult mCoreSearchResult;

	private MyAdapter mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void refreshList() {
		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter receives the first result through setCoreSearchResult. With a null or empty
		// list, it receives null.
		if (mCoreSearchResultList != null && mCoreSearchResultList.size() > 0) {
			mCoreSearchResult = mCoreSearchResultList.get(0);
		}

		mListAdapter = new MyAdapter(getActivity(), R.layout.searchresults_top_listviewitem, R.layout.searchresults_listviewitem);
		mListAdapter.setCoreSearchResult(mCoreSearchResult);
		mListView.setAdapter(mListAdapter);
		mListView.setFastScrollEnabled(true);
		// Single-choice mode is set only when the activity reports tablet mode. The cast requires
		// the host to be an AddAutoActivity.
		if (((AddAutoActivity) getActivity()).inTabletMode()) mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item at the tapped position is opened, and this includes the header row at
				// position 0.
				CoreSearchResult coreSearchResult = mListAdapter.getItem(position);

				AddAutoDetailFragmentBooks detailFragment = mInjector.getInstance(AddAutoDetailFragmentBooks.class);
				detailFragment.setCoreSearchResult(coreSearchResult);
				getParentTabFragment().addFragment(AddAutoSearchResultsFragmentBooks.this, detailFragment);
			}
		});
	}

	private class MyAdapter extends CLZEditionArrayAdapter {

		public MyAdapter(Context context, int resource, int editionResource) {
			super(context, resource, editionResource);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent, CoreSearchResult item) {
			// Position 0 fills the header views. Other rows fill the barcode and edition views of
			// the edition layout with the ISBN and the publisher and year.
			if (position == 0) {
				TextView titleTextView = (TextView) view.findViewById(R.id.searchresults_title);
				TextView detailsTextView = (TextView) view.findViewById(R.id.searchresults_detail);

				titleTextView.setText(item.getPrimaryDetailsString());
				detailsTextView.setText(item.getSecondaryDetailsString());
				setHighLightedIfExists(item, false, titleTextView, detailsTextView);
			}
			else {
				// Rows after the header are cast to CoreSearchResultBooks, so the list must hold
				// only book results there.
				CoreSearchResultBooks result = (CoreSearchResultBooks) item;
				ImageView formatImageView = (ImageView) view.findViewById(R.id.searchresults_formaticon);

				TextView topTextView = (TextView) view.findViewById(R.id.searchresults_barcode);
				TextView bottomTextView = (TextView) view.findViewById(R.id.searchresults_edition);
				topTextView.setText(result.getIsbn());
				// The second line joins publisher and publication year with " - ", and
				// highlighting is applied after both lines are set.
				bottomTextView.setText(CLZStringUtils.concatWithSeparator(result.getPublisher(), result.getPublicationYear(), " - "));
				setHighLightedIfExists(item, false, topTextView, bottomTextView);
			}

			return view;
		}

	}
}
