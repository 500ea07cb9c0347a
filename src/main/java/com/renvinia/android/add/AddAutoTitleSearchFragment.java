/*
 * Abstract base for a title-search tab on an add screen, generic over the result type SR shown in
 * the list. It holds two child fragments, a results list and a detail pane, and an inner phone or
 * tablet layout manager places them: phone pushes the detail over the list on the back stack,
 * tablet shows both in a vertical split view. Full-search and instant-search callbacks fill the
 * list, forward busy state to an optional LoadingListener and tell the AddTab listener when the
 * selection may have changed. Choosing a result fetches its details first when none are loaded,
 * then shows them; "can't find" opens EditActivity for a manual add, whose outcome comes back
 * through onActivityResult. Subclasses supply the search box, the prefill values and the action
 * for the Enter key.
 */
package com.renvinia.android.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvinia.R;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.edit.EditActivity;
import com.renvinia.android.edit.EditPrefillValues;
import com.renvinia.android.fragment.AddAutoDetailFragment;
import com.renvinia.android.interf.AddTab;
import com.renvinia.android.interf.LoadingListener;
import com.renvinia.android.search.InstantSearchResult;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.DraggableSplitViewOrientation;
import com.google.inject.Inject;
import com.google.inject.Injector;

import jarjar.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AddAutoTitleSearchFragment<SR extends CoreSearchResult> extends AddAutoSearchFragment implements AddTab, CoreSearchResultsFragment.CoreSearchResultsFragmentListener, InstantSearchResult.ResultLoadListener
{
	/**
	 * Tags let onViewCreated and the layout managers find children that the child fragment manager
	 * restored, so they are reused instead of added twice.
	 */
	protected final static String FRAGMENT_TAG_RESULTS = "FRAGMENT_TAG_RESULTS";
	protected final static String FRAGMENT_TAG_DETAIL = "FRAGMENT_TAG_DETAIL";

	@Inject
	private Prefs mPrefs;

	@Inject
	private InputMethodManager mInputMethodManager;

	@Inject
	private Injector mInjector;

	/**
	 * Set by setActive, willBecomeActive and willBecomeInactive; onCreate reads it to decide
	 * whether the keyboard should open on the first resume.
	 */
	private boolean mIsActive = false;

	/**
	 * One-shot flag: set in onCreate when the tab is already active, cleared by onResume after its
	 * single keyboard attempt.
	 */
	private boolean mTryShowKeyboardOnResume = false;

	/**
	 * First instant-search result auto-selected when shouldSelectSAYTResult is true; it is reset
	 * on each search start or end, each instant completion and after an add, so a late detail load
	 * can tell it is stale.
	 */
	private CoreSearchResult mSingleSAYTResult = null;

	private CoreSearchResultsFragment<SR> mCoreSearchResultsFragment;

	private AddAutoDetailFragment mAddAutoDetailFragment;

	private LoadingListener mLoadingListener;

	/**
	 * Used only for full-search results; instant results in onComplete always pass false instead.
	 */
	private boolean mIncludeAddManuallyCell = true;

	public boolean isActive()
	{
		return mIsActive;
	}

	public void setActive(boolean active)
	{
		this.mIsActive = active;
	}

	/**
	 * On phone, pushing or popping the detail fragment changes the back stack, so the host is
	 * asked to refresh its view of this tab's selection.
	 */
	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener()
	{
		@Override
		public void onBackStackChanged()
		{
			if (getAddTabListener() != null)
			{
				getAddTabListener().didChangeSelection(AddAutoTitleSearchFragment.this);
			}
		}
	};

	protected abstract EditText getPrimarySearchBox();

	protected abstract EditPrefillValues getEditPrefillValues();

	protected abstract void didEnterActionOnEditText(EditText editText);

	/**
	 * Null when the box or its text is null; otherwise the current text, possibly empty.
	 */
	protected static String getString(EditText editText)
	{
		if (editText != null && editText.getText() != null)
		{
			return editText.getText().toString();
		}
		return null;
	}

	public void setIncludeAddManuallyCell(boolean includeAddManuallyCell)
	{
		this.mIncludeAddManuallyCell = includeAddManuallyCell;
	}

	public CoreSearchResultsFragment<SR> getCoreSearchResultsFragment()
	{
		return mCoreSearchResultsFragment;
	}

	protected boolean shouldExpandSAYTResult()
	{
		return false;
	}

	protected boolean shouldSelectSAYTResult()
	{
		return false;
	}

	protected boolean shouldShowKeyboardOnFirstOpen()
	{
		return true;
	}

	@Override
	public void setLoadingListener(LoadingListener listener)
	{
		this.mLoadingListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Paired with the removal in onDestroy so the listener does not outlive this fragment.
		getChildFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);
		if (mIsActive)
		{
			mTryShowKeyboardOnResume = true;
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		getChildFragmentManager().removeOnBackStackChangedListener(mOnBackStackChangedListener);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// After re-creation the child manager may already hold the list; only when it does not is
		// a new one built through the injector. Listeners are set in both cases so whichever
		// instance is used reports to this fragment.
		mCoreSearchResultsFragment = (CoreSearchResultsFragment<SR>) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESULTS);
		if (mCoreSearchResultsFragment == null)
		{
			mCoreSearchResultsFragment = mInjector.getInstance(CoreSearchResultsFragment.class);
		}
		mCoreSearchResultsFragment.setAddListener(this);
		mCoreSearchResultsFragment.setListener(this);

		// The detail class comes from getAddAutoDetailFragmentClass, so subclasses can swap in
		// their own detail fragment.
		mAddAutoDetailFragment = (AddAutoDetailFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL);
		if (mAddAutoDetailFragment == null)
		{
			mAddAutoDetailFragment = mInjector.getInstance(getAddAutoDetailFragmentClass());
		}
		mAddAutoDetailFragment.setAddListener(this);

		// Both fields are assigned before the superclass call, so anything it triggers, such as
		// the layout managers' onViewCreated below, sees non-null children.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Opens the keyboard at most once per creation, and only for subclasses that want it on
		// first open.
		if (shouldShowKeyboardOnFirstOpen() && mTryShowKeyboardOnResume)
		{
			mTryShowKeyboardOnResume = false;

			tryShowSoftInputOnMainSearch();
		}
	}

	protected void detachEnterActionToTextView(EditText editText)
	{
		editText.setOnEditorActionListener(null);
	}

	protected void attachEnterActionToTextView(final EditText searchBar)
	{
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Reacts to the IME search action or a hardware Enter key-down. The event is
				// consumed even when the box is empty, so an empty search starts nothing but no
				// other handler sees the key; other actions return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					if (searchBar.getText() != null && StringUtils.isNotEmpty(searchBar.getText().toString()))
					{
						didEnterActionOnEditText(searchBar);
					}
					return true;
				}
				return false;
			}
		});
	}

	public Fragment getFragment()
	{
		return this;
	}

	protected Class<? extends AddAutoDetailFragment> getAddAutoDetailFragmentClass()
	{
		return AddAutoDetailFragment.class;
	}

	@Override
	public boolean popBackStack()
	{
		// Popping after state is saved throws in AndroidX, so the pop is skipped then; false tells
		// the caller nothing was popped and it should handle back itself.
		if (getChildFragmentManager().getBackStackEntryCount() > 0 && !getChildFragmentManager().isStateSaved())
		{
			getChildFragmentManager().popBackStack();
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void didSelectSearchResult(CoreSearchResultsFragment sender, CoreSearchResult searchResult)
	{
		// Empty result XML means details were never fetched. The fetch shows and hides the loading
		// indicator, and on finish the detail is shown whatever the response.
		if (TextUtils.isEmpty(searchResult.getResultXML()))
		{
			searchResult.searchDetails(getContext(), getIAPHelper(), mPrefs, new CoreSearchResult.CoreSearchResultDetailListener()
			{
				@Override
				public void coreDetailSearchDidStart(CoreSearchResult searchResult)
				{
					if (mLoadingListener != null)
					{
						mLoadingListener.shouldShowLoading();
					}
				}

				@Override
				public void coreDetailSearchDidFinish(CoreSearchResult searchResult, CLZResponse response)
				{
					if (mLoadingListener != null)
					{
						mLoadingListener.shouldHideLoading();
					}

					showDetail(searchResult);
				}
			});
		}
		else
		{
			showDetail(searchResult);
		}
	}

	@Override
	public boolean isInActionMode()
	{
		return false;
	}

	@Override
	public boolean isAddAuto()
	{
		return false;
	}

	@Override
	public void didSelectCantFind(CoreSearchResultsFragment sender)
	{
		// Opens the editor in add mode at option index 0, prefilled only when the subclass returns
		// values.
		Intent theIntent = new Intent(getActivity(), EditActivity.class);

		theIntent.putExtra("INTENT_EXTRA_ADD_MODE", true);
		theIntent.putExtra("INTENT_EXTRA_ADD_OPTION_INDEX", 0);

		EditPrefillValues prefillValues = getEditPrefillValues();
		if (prefillValues != null)
		{
			theIntent.putExtra("INTENT_EXTRA_PREFILL", prefillValues);
		}

		// request code 45 is checked in onActivityResult
		startActivityForResult(theIntent, 45);
	}

	@Override
	public void shouldShowLoadingScreen(CoreSearchResultsFragment sender)
	{
		if (mLoadingListener != null)
		{
			mLoadingListener.shouldShowLoading();
		}
	}

	@Override
	public void shouldHideLoadingScreen(CoreSearchResultsFragment sender)
	{
		if (mLoadingListener != null)
		{
			mLoadingListener.shouldHideLoading();
		}
	}

	@Override
	public void save()
	{
	}

	@Override
	public boolean isLoading()
	{
		return false;
	}

	@Override
	public void didChangeSelection(CoreSearchResultsFragment sender)
	{
		if (getAddTabListener() != null)
		{
			getAddTabListener().didChangeSelection(this);
		}
	}

	/**
	 * Detail loads finish asynchronously, so the fragment may be detached by then; nothing is
	 * shown in that case.
	 */
	private void showDetail(CoreSearchResult searchResult)
	{
		if (!isAdded())
		{
			return;
		}

		// The phone manager pushes a detail fragment, the tablet one fills the existing pane.
		getLayoutManager().showDetails(searchResult);

		if (getAddTabListener() != null)
		{
			getAddTabListener().didChangeSelection(this);
		}
	}

	@Override
	public void coreSearchDidStart(CoreSearch search)
	{
		super.coreSearchDidStart(search);

		mSingleSAYTResult = null;

		if (mLoadingListener != null)
		{
			mLoadingListener.shouldShowLoading();
		}

		if (getAddTabListener() != null)
		{
			getAddTabListener().didSearch(this);
		}

		// The keyboard is hidden so it does not cover the results once the search runs.
		hideKeyboard();
	}

	@Override
	public void coreSearchDidEnd(CoreSearch search, CLZResponse response)
	{
		// The old auto-selected result and the detail content are cleared before the new list
		// arrives, so no detail from the previous search stays visible.
		mSingleSAYTResult = null;

		if (mAddAutoDetailFragment != null)
		{
			mAddAutoDetailFragment.setCoreSearchResult(null);
		}

		super.coreSearchDidEnd(search, response);

		if (mLoadingListener != null)
		{
			mLoadingListener.shouldHideLoading();
		}

		if (mCoreSearchResultsFragment != null)
		{
			// The list is replaced, its selection cleared and scrolled to the first row, so a new
			// search never starts mid-list with an old row highlighted.
			mCoreSearchResultsFragment.setCoreItems((ArrayList) search.getCoreSearchResults(), mIncludeAddManuallyCell);
			mCoreSearchResultsFragment.clearSelection();
			mCoreSearchResultsFragment.scrollToTop();
		}

		if (mAddAutoDetailFragment != null)
		{
			mAddAutoDetailFragment.setCoreSearchResult(null);
		}

		// The no-results snackbar appears only for a successful response; an error response shows
		// nothing here.
		if (!response.isError())
		{
			if (search.getCoreSearchResults().size() == 0)
			{
				CLZSnackBar.showSnackBar(getActivity(), "No results found", 0);
			}
		}
	}

	@Override
	public void onLoading()
	{
		if (mLoadingListener != null)
		{
			mLoadingListener.shouldShowLoading();
		}
	}

	@Override
	public void onStopLoading()
	{
		if (mLoadingListener != null)
		{
			mLoadingListener.shouldHideLoading();
		}
	}

	@Override
	public void onComplete(List<CoreSearchResult> results, CLZResponse response)
	{
		// Handles instant-search results. An error is reported but any results still fill the
		// list; an empty list leaves the current rows untouched. Example: with three results and
		// shouldSelectSAYTResult true, result 0 is stored and announced, and if it has no XML its
		// details are fetched.
		mSingleSAYTResult = null;

		if (response.isError())
		{
			handleResponseError(response);
		}

		if (results.size() > 0)
		{
			mCoreSearchResultsFragment.setCoreItems((ArrayList) results, false);
			if (shouldExpandSAYTResult())
			{
				mCoreSearchResultsFragment.expandFirstParent();
			}

			if (shouldSelectSAYTResult())
			{
				if (results.size() > 0)
				{
					mSingleSAYTResult = results.get(0);
					if (getAddTabListener() != null)
					{
						getAddTabListener().didChangeSelection(this);
					}

					if (TextUtils.isEmpty(mSingleSAYTResult.getResultXML()))
					{
						mSingleSAYTResult.searchDetails(getContext(), getIAPHelper(), mPrefs, new CoreSearchResult.CoreSearchResultDetailListener()
						{
							@Override
							public void coreDetailSearchDidStart(CoreSearchResult searchResult)
							{
							}

							@Override
							public void coreDetailSearchDidFinish(CoreSearchResult searchResult, CLZResponse response)
							{
								// Applies the details only if result 0 is still the selected one;
								// a newer search has cleared or replaced the field by then, so its
								// stale load is dropped.
								if (mAddAutoDetailFragment != null && searchResult == mSingleSAYTResult)
								{
									mAddAutoDetailFragment.setCoreSearchResult(searchResult);
								}
							}
						});
					}
				}
			}
			else
			{
				if (mAddAutoDetailFragment != null)
				{
					mAddAutoDetailFragment.setCoreSearchResult(null);
				}
			}
		}
	}

	@Override
	public int getNumberOfSelectionsInActionMode()
	{
		return 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Matches the request code passed to startActivityForResult in didSelectCantFind.
		if (requestCode == 45)
		{
			if (data != null && data.getExtras() != null)
			{
				if (getAddTabListener() != null)
				{
					// Bundle.getInt yields 0 when the editor sent no added ID.
					getAddTabListener().didAddManually(this, data.getExtras().getInt("ACTIVITY_RESULT_LASTADDEDID"));
				}

				String snackbarMessage = data.getExtras().getString("ACTIVITY_RESULT_SNACKBARMESSAGE");
				if (!TextUtils.isEmpty(snackbarMessage))
				{
					CLZSnackBar.showSnackBar(getActivity(), snackbarMessage, 0);
				}
			}
		}
	}

	@Override
	public void willBecomeActive()
	{
		// Unlike onResume, this tries the keyboard each time the tab becomes active, not only
		// once.
		mIsActive = true;
		if (shouldShowKeyboardOnFirstOpen())
		{
			tryShowSoftInputOnMainSearch();
		}

		if (getAddTabListener() != null)
		{
			getAddTabListener().didChangeSelection(this);
		}
	}

	@Override
	public void willBecomeInactive()
	{
		mIsActive = false;

		// Dropping focus stops the hidden tab's search box from keeping the keyboard.
		if (getPrimarySearchBox() != null)
		{
			getPrimarySearchBox().clearFocus();
		}
	}

	private void tryShowSoftInputOnMainSearch()
	{
		if (getPrimarySearchBox() != null)
		{
			getPrimarySearchBox().requestFocus();
			// showSoftInput returns false when the keyboard could not be shown, for example before
			// the view is ready; one retry is posted after 300 ms and its result is not checked.
			if (!mInputMethodManager.showSoftInput(getPrimarySearchBox(), 0))
			{
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (getPrimarySearchBox() != null)
						{
							mInputMethodManager.showSoftInput(getPrimarySearchBox(), 0);
							Log.d("d", "d");
						}
					}
				}, 300);
			}
		}
	}

	@Override
	public boolean hasUnsavedChanges()
	{
		return false;
	}

	@Override
	public void activityAddedSearchResults(List<CoreSearchResult> searchResults)
	{
		mSingleSAYTResult = null;

		// After an add, the added results are deselected, the phone detail is popped when allowed,
		// and the list reloads so it shows their new state.
		for (CoreSearchResult searchResult : searchResults)
		{
			searchResult.deSelectAll();
		}

		if (getChildFragmentManager().getBackStackEntryCount() > 0 && !getChildFragmentManager().isStateSaved())
		{
			getChildFragmentManager().popBackStack();
		}

		if (mCoreSearchResultsFragment != null)
		{
			mCoreSearchResultsFragment.reload();
		}

		if (getAddTabListener() != null)
		{
			getAddTabListener().didChangeSelection(this);
		}
	}

	protected void hideKeyboard()
	{
		if (getActivity() != null)
		{
			// The window token of the activity's content view closes the keyboard wherever focus
			// is; without an activity there is nothing to hide.
			mInputMethodManager.hideSoftInputFromWindow(getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
		}
	}

	@Override
	public int getLastAddedCollectibleID()
	{
		return 0;
	}

	/**
	 * Phone layout: the list sits in addAutoContent, and each details request builds a fresh
	 * detail fragment that replaces addAutoRoot on the back stack, so Back returns to the list.
	 */
	protected abstract class PhoneLayoutManagerTitle extends AddAutoSearchFragment.PhoneLayoutManager
	{
		void onViewCreated(View view)
		{
			super.onViewCreated(view);

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESULTS) == null)
			{
				// Executing pending transactions attaches the list at once instead of on a later
				// frame.
				getChildFragmentManager().beginTransaction().add(R.id.addAutoContent, mCoreSearchResultsFragment, FRAGMENT_TAG_RESULTS).commit();
			}
			getChildFragmentManager().executePendingTransactions();
		}

		void onViewDestroy()
		{
			super.onViewDestroy();

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESULTS) == null)
			{
				getChildFragmentManager().beginTransaction().remove(mCoreSearchResultsFragment).commit();
			}

			getChildFragmentManager().executePendingTransactions();
		}

		void showDetails(CoreSearchResult searchResult)
		{
			// If a detail fragment is already shown, nothing happens, so repeated taps do not
			// stack details.
			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) == null)
			{
				AddAutoDetailFragment addAutoDetailFragment = mInjector.getInstance(getAddAutoDetailFragmentClass());
				addAutoDetailFragment.setCoreSearchResult(searchResult);
				addAutoDetailFragment.setAddListener(AddAutoTitleSearchFragment.this);

				// A commit after state is saved would throw, so the push is skipped while the
				// activity is finishing or its state is saved.
				if (getActivity() != null && !getActivity().isFinishing() && !getChildFragmentManager().isStateSaved())
				{
					FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
					fragmentTransaction.addToBackStack(null);
					// Enter and exit slide left; the pop animations slide right when Back returns
					// to the list.
					fragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
					fragmentTransaction.replace(R.id.addAutoRoot, addAutoDetailFragment, AddAutoTitleSearchFragment.FRAGMENT_TAG_DETAIL);
					fragmentTransaction.commit();

					getChildFragmentManager().executePendingTransactions();
				}
			}
		}
	}

	/**
	 * Tablet layout: both children are added without a container, and the split view then hosts
	 * them as its first and second controllers.
	 */
	abstract class TabletLayoutManagerTitle extends AddAutoSearchFragment.TabletLayoutManager
	{
		void onViewCreated(View view)
		{
			super.onViewCreated(view);

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESULTS) == null)
			{
				getChildFragmentManager().beginTransaction().add(mCoreSearchResultsFragment, FRAGMENT_TAG_RESULTS).commit();
			}
			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) == null)
			{
				getChildFragmentManager().beginTransaction().add(mAddAutoDetailFragment, FRAGMENT_TAG_DETAIL).commit();
			}
			getChildFragmentManager().executePendingTransactions();

			// Single choice keeps the chosen row highlighted while its details show beside the
			// list.
			mCoreSearchResultsFragment.setSelectionMode(ListView.CHOICE_MODE_SINGLE);

			mContentViewGroup.addView(mSplitView1);
			mSplitView1.setOrientation(DraggableSplitViewOrientation.VERTICAL);
			mSplitView1.setFirstController(mCoreSearchResultsFragment);
			mSplitView1.setSecondController(mAddAutoDetailFragment);
		}

		void showDetails(CoreSearchResult searchResult)
		{
			// Details update in place in the permanent pane, with no back-stack entry.
			mAddAutoDetailFragment.setCoreSearchResult(searchResult);
		}

		/**
		 * Portrait and landscape keep separate stored positions; -1.0f means none is stored. The
		 * float is truncated to int, so 412.7 becomes 412.
		 */
		void restoreSplitterPositions(Prefs.AddAutoSplitterSettings splitterSettings)
		{
			if (isInPortraitMode())
			{
				if (splitterSettings != null)
				{
					if (splitterSettings.getSpl1Portrait() != -1.0f)
					{
						mSplitView1.setSplitPosition((int) splitterSettings.getSpl1Portrait());
						mSplitView1.requestLayout();
					}
				}

			}
			else
			{
				if (splitterSettings != null)
				{
					if (splitterSettings.getSpl1Landscape() != -1.0f)
					{
						mSplitView1.setSplitPosition((int) splitterSettings.getSpl1Landscape());
						mSplitView1.requestLayout();
					}
				}
			}
		}

		void onViewDestroy()
		{
			super.onViewDestroy();

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_RESULTS) == null)
			{
				getChildFragmentManager().beginTransaction().remove(mCoreSearchResultsFragment).commit();
			}

			if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_DETAIL) == null)
			{
				getChildFragmentManager().beginTransaction().remove(mAddAutoDetailFragment).commit();
			}

			getChildFragmentManager().executePendingTransactions();
		}
	}
}
