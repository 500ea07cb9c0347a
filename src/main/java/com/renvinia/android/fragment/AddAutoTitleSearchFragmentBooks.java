/*
 * Lets the user look up books online by author and/or title and lists the hits. The search button
 * or the keyboard's search or Enter key first checks connectivity, then builds a book query from
 * both fields and hands it to addCoreSearch, which starts it in the background with this fragment
 * as listener. When coreSearchDidEnd fires, the results replace the adapter's items, and a
 * snackbar reports an error or an empty result. Tapping a row opens a sub-results fragment or a
 * detail fragment through the parent tab fragment. mCurrentCoreSearch links these steps and
 * outlives the view, so a rebuilt view refills its list from it.
 */
package com.renvinia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvinia.CLZStringUtils;
import com.renvinia.R;
import com.renvinia.android.BookPrefs;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchBooks;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.CoreSearchResultBooks;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.database.Database;
import com.renvinia.android.util.CLZArrayAdapter;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.ConnectivityTester;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class AddAutoTitleSearchFragmentBooks extends AddAutoSearchFragment {

  private static final String LOG = AddAutoTitleSearchFragmentBooks.class.getSimpleName();

  @Inject private Database mDatabase;
  @Inject private InputMethodManager mInputMethodManager;
  @Inject private BookPrefs mPrefs;
  @Inject private Injector mInjector;
  @Inject private ConnectivityTester mConnectivityTester;

  @InjectView(tag="addauto_searchbutton") private Button mSearchButton;
  @InjectView(tag="addauto_searchbar1") private EditText mAuthorSearchBar;
  @InjectView(tag="addauto_searchbar2") private EditText mTitleSearchBar;
  @InjectView(tag="addauto_searchlistview") private ListView mListView;

  /**
   * The latest search, set both when one starts and when one ends; null until the first search. It
   * is read to refill the list after the view is rebuilt, to free memory, and to report active
   * searches.
   */
  private CoreSearch mCurrentCoreSearch;

  private MyAdapter mArrayAdapter;
  /**
   * Limits the forced keyboard pop-up in onViewCreated to the first view creation of this
   * instance, since nothing resets it.
   */
  private boolean mDidPopUpKeyboard = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Inflated with attachToRoot false; the container attaches the returned view itself.
    return inflater.inflate(R.layout.fragment_titlesearch, container, false);
  }

  @Override
  protected void addCoreSearch(CoreSearch coreSearch) {
    // Registers the search with the base class first, then stores it as current so getCoreSearches
    // and low-memory handling see it before any results arrive.
    super.addCoreSearch(coreSearch);
    mCurrentCoreSearch = coreSearch;
    coreSearch.startSearchingInBackground(this);

    // Focus moves off the search fields to the list, and the parent is handed back the menu
    // fragment it already holds.
    mListView.requestFocus();
    getParentTabFragment().setMenuFragment(getParentTabFragment().getMenuFragment());
  }

  @Override
  public void onLowMemoryForcedImplementation() {
    if (mCurrentCoreSearch != null) {
      // Only the current search is freed; searches replaced in this field earlier are no longer
      // referenced here.
      mCurrentCoreSearch.freeMemory();
    }
  }

  @Override
  public List<CoreSearch> getCoreSearches() {
    // A new list with zero or one element each call, so callers can change it without touching
    // this fragment.
    List<CoreSearch> searchList = new ArrayList<>();
    if (mCurrentCoreSearch != null) {
      searchList.add(mCurrentCoreSearch);
    }
    return searchList;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void refreshList() {
    // Needs onViewCreated to have run, since the adapter is created there.
    mArrayAdapter.notifyDataSetChanged();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mSearchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Connectivity is checked before the fields, so an offline tap with empty fields still
        // shows the notice.
        if (!mConnectivityTester.isConnected()) {
          CLZSnackBar.showSnackBar(getActivity(), "Not connected", 0);
          return;
        }
        // A search starts when either field has text, e.g. author filled and title blank.
        if (canSearch()) {
          mInputMethodManager.hideSoftInputFromWindow(mAuthorSearchBar.getWindowToken(), 0);
          createSearch();
        }
      }
    });

    mAuthorSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reacts to the IME search action or an Enter key-down; an Enter key-up falls through to
        // return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
              (event != null &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          if (!mConnectivityTester.isConnected()) {
            CLZSnackBar.showSnackBar(getActivity(), "Not connected", 0);
            return true;
          }

          if (canSearch()) {
            mInputMethodManager.hideSoftInputFromWindow(mAuthorSearchBar.getWindowToken(), 0);
            createSearch();
          }

          // The action is consumed even when nothing is searched, so the editor skips its default
          // handling.
          return true;
        }
        return false;
      }
    });

    mAuthorSearchBar.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Expands the parent's menu on the first touch of a gesture; returning false lets the
        // field still take focus and place the cursor.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          getParentTabFragment().expandMenuFragment();
        }
        return false;
      }
    });

    mTitleSearchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
              (event != null &&
                event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
          if (!mConnectivityTester.isConnected()) {
            CLZSnackBar.showSnackBar(getActivity(), "Not connected", 0);
            return true;
          }

          // Unlike the author field and the button, this path searches only when the title itself
          // is non-empty, so an author-only query is not started from here.
          if (mTitleSearchBar.getText() != null && StringUtils.isNotEmpty(mTitleSearchBar.getText().toString())) {
            mInputMethodManager.hideSoftInputFromWindow(mTitleSearchBar.getWindowToken(), 0);
            createSearch();
          }

          return true;
        }
        return false;
      }
    });

    mTitleSearchBar.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          getParentTabFragment().expandMenuFragment();
        }
        return false;
      }
    });

    mArrayAdapter = new MyAdapter(getActivity(), com.renvinia.javamobile.android.books.R.layout.search_listviewitem);
    mListView.setAdapter(mArrayAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the parent reports that it is loading.
        if (getParentTabFragment() != null && getParentTabFragment().isLoading()) {
          return;
        }
        
        final CoreSearchResult result = mArrayAdapter.getItem(position);
        // A hit with sub-results is wrapped in a one-element list for the results fragment;
        // otherwise it goes straight to the detail fragment. Both fragments come from the injector
        // so their own fields are injected.
        if (result.getNumberOfSubResults() > 0) {
          final AddAutoSearchResultsFragmentBooks nextFragment = mInjector.getInstance(AddAutoSearchResultsFragmentBooks.class);
          List<CoreSearchResult> newList = new ArrayList<CoreSearchResult>();
          newList.add(result);
          nextFragment.setCoreSearchResultList(newList);

          getParentTabFragment().addFragment(AddAutoTitleSearchFragmentBooks.this, nextFragment);
        }else{
          final AddAutoDetailFragmentBooks nextFragment = mInjector.getInstance(AddAutoDetailFragmentBooks.class);
          nextFragment.setCoreSearchResult(result);

          getParentTabFragment().addFragment(AddAutoTitleSearchFragmentBooks.this, nextFragment);
        }
      }
    });
    // Casts the host to AddAutoActivity; in tablet mode single-choice keeps the tapped row
    // checked.
    if (((AddAutoActivity)getActivity()).inTabletMode()) {
      mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    // If a search is already held when the view is rebuilt, the new adapter is refilled from it.
    if (mCurrentCoreSearch != null) {
      mArrayAdapter.setItems(mCurrentCoreSearch.getCoreSearchResults());
    }

    mAuthorSearchBar.requestFocus();
    // The forced toggle runs once per instance; a later view creation only requests focus, since
    // toggling again could hide a keyboard that is showing.
    if (!mDidPopUpKeyboard) {
      mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
      mDidPopUpKeyboard = true;
    }
  }

  private boolean canSearch() {
    return !TextUtils.isEmpty(CLZStringUtils.getEditTextString(mAuthorSearchBar)) ||
            !TextUtils.isEmpty(CLZStringUtils.getEditTextString(mTitleSearchBar));
  }

  @Override
  public void coreSearchDidStart(final CoreSearch coreSearch) {
    super.coreSearchDidStart(coreSearch);
  }

  @Override
  public void coreSearchDidEnd(final CoreSearch coreSearch, CoreSearch.Response response) {
    super.coreSearchDidEnd(coreSearch, response);

    // Replaces the list with the finished search's results and scrolls to the top. An error shows
    // its message; a successful response with null or zero results shows the no-results notice
    // instead, so only one of the two notices appears.
    mCurrentCoreSearch = coreSearch;
    mArrayAdapter.setItems(coreSearch.getCoreSearchResults());
    mListView.setSelectionAfterHeaderView();
    if (coreSearch.isResponseIsError()) {
      CLZSnackBar.showSnackBar(getActivity(), coreSearch.getResponseMessage(), 0);
    } else {
      if (coreSearch.getCoreSearchResults() == null || coreSearch.getCoreSearchResults().size() == 0) {
        CLZSnackBar.showSnackBar(getActivity(), "No results found", 0);
      }
    }
  }

  @Override
  public boolean supportsBarcodeScanning() {
    // Tells the base class that this screen offers no scanning.
    return false;
  }

  private void createSearch() {
    // Each call builds a fresh injected search object, so a new query keeps nothing from the
    // previous one; both fields are passed even if one is empty.
    CoreSearchBooks coreSearch = mInjector.getInstance(CoreSearchBooks.class);
    coreSearch.setAuthor(CLZStringUtils.getEditTextString(mAuthorSearchBar));
    coreSearch.setTitle(CLZStringUtils.getEditTextString(mTitleSearchBar));
    coreSearch.setQueryType(CoreSearchBooks.QueryType.BOOK_SEARCH);
    addCoreSearch(coreSearch);
  }
  
  /**
   * Binds each result to a row; items are cast to CoreSearchResultBooks, so only book results may
   * be placed in it.
   */
  private class MyAdapter extends CLZArrayAdapter<CoreSearchResult> {

    public MyAdapter(Context context, int layoutResID) {
      super(context, layoutResID);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, CoreSearchResult item) {
      // convertView is read directly, so it is expected to be an already inflated row. The cover
      // loads asynchronously and shows the placeholder until it arrives.
      final CoreSearchResultBooks bookResult = (CoreSearchResultBooks)item;

      TextView title = (TextView) convertView.findViewById(com.renvinia.javamobile.android.books.R.id.listviewitemtitle);
      TextView authors = (TextView) convertView.findViewById(com.renvinia.javamobile.android.books.R.id.listviewitemauthors);
      TextView barcode = (TextView) convertView.findViewById(com.renvinia.javamobile.android.books.R.id.listviewitembarcode);
      ImageView thumb = (ImageView)convertView.findViewById(com.renvinia.javamobile.android.books.R.id.listviewitemcover);

      Picasso.with(AddAutoTitleSearchFragmentBooks.this.getContext())
              .load(item.getThumbURLString())
              .placeholder(com.renvinia.javamobile.android.books.R.drawable.cover_placeholder_thumb)
              .into(thumb);

      title.setText(bookResult.getTitle());
      authors.setText(bookResult.getAuthor());
      // Format and ISBN are joined into the third line, e.g. format "Paperback" and ISBN "123"
      // give "Paperback - 123".
      barcode.setText(CLZStringUtils.concatWithSeparator(bookResult.getFormat(), bookResult.getISBN(), " - "));

      // Runs after the texts are set, so any highlight styling applies to the final contents.
      setHighLightedIfExists(bookResult, false, title, authors, barcode);

      return convertView;
    }

  }

}
