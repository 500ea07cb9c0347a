/*
 * Abstract base fragment for an add tab. In onCreate it takes shared helpers from the application
 * instance and reattaches dialog listeners by tag. It then inflates the layout the subclass names.
 * On the first qualifying resume it adds an onboarding overlay once, and a search start hides it.
 * Search errors become dialogs or open the purchase screen. Add requests and child back-stack
 * changes go to the activity's AddTabListener. The inner layout managers save and restore splitter
 * positions in Prefs under a subclass-given id, and they read mPrefs, so they must run after
 * onCreate.
 */
package com.renvinia.android.add;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.enums.CollectionStatus;
import com.renvinia.android.fragment.AccountDialogFragment;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.interf.AddTab;
import com.renvinia.android.search.SearchResponse;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.DraggableSplitView;
import com.renvinia.android.view.DraggableSplitViewListener;

import java.util.List;

@Deprecated
public abstract class AddAutoTabFragment extends RoboORMSherlockFragment implements AddTab, CoreSearch.CoreSearchListener, AccountDialogFragment.AccountDialogFragmentListener {
    /**
     * Set only through setAddTabListener and may be null. The back-stack callback,
     * coreSearchDidEnd and shouldAddSearchResults each check it before use.
     */
    protected AddAutoActivity.AddTabListener mAddTabListener;

    /**
     * These four helpers stay null until onCreate fills them, so nothing that reads them, such as
     * LayoutManager.onViewCreated, may run earlier.
     */
    private Prefs mPrefs;
    private AppConstants mAppConstants;
    private IapHelper mIapHelper;
    private FilePathHelper mFilePathHelper;

    /**
     * Inflated in onResume at most once per fragment instance and never removed here.
     * hideOnboardingView only sets it to GONE.
     */
    private ViewGroup mOnboardingView = null;
    /**
     * Keeps the overlay from being added again on later onResume calls. It is a plain field, so a
     * new instance of this fragment starts at false and asks shouldShowOnboardingView again.
     */
    private boolean mDidAddOnboardingView = false;

    /**
     * Each tag is used both to show its dialog and, in onCreate, to find a dialog that survived
     * recreation and rebind its listener. Show and bind must therefore use the same string.
     */
    private static final String FRAGMENT_TAG_INVALID_USER_ERROR = "FRAGMENT_TAG_INVALID_USER_ERROR";
    private static final String FRAGMENT_TAG_INVALID_LOGIN_ERROR = "FRAGMENT_TAG_INVALID_LOGIN_ERROR";
    private static final String FRAGMENT_TAG_INVALID_RIGHTS = "FRAGMENT_TAG_INVALID_RIGHTS";

    /**
     * Helper enum to make it easier to compare portrait/landscape with tablet/phone layouts
     */
    public enum Layout {
        TABLET_LANDSCAPE,
        TABLET_PORTRAIT,
        PHONE
    }

    /**
     * Abstract class extended for layout management
     *
     */
    public abstract class LayoutManager implements DraggableSplitViewListener {
        /**
         * Looked up in onViewCreated by id. Either field is null if the inflated layout has no
         * view with that id.
         */
        ViewGroup mRootViewGroup;
        ViewGroup mContentViewGroup;

        public abstract int getLayoutResourceId();
        public abstract void loadSearchResultInDetailsFragment(final CoreSearchResult result);
        public abstract void showDetailsFragment();
        public abstract void showImageFullScreen(final String imageUrl);
        /**
         * Key for the stored splitter settings. Restore and save use the same id, so two managers
         * returning the same id share positions.
         */
        public abstract String getAddAutoSplitterSettingsId();

        /**
         * The handles are inflated against the split view for layout params but not attached
         * (false). The split view takes them through its setters.
         */
        public void setDragViews(DraggableSplitView splitView) {
            final LayoutInflater inflater = LayoutInflater.from(splitView.getContext());
            View horizontalDragView = inflater.inflate(R.layout.view_drag_horizontal, splitView, false);
            splitView.setHorizontalDragView(horizontalDragView);
            View verticalDragView = inflater.inflate(R.layout.view_drag_vertical, splitView, false);
            splitView.setVerticalDragView(verticalDragView);
        }

        /*
         * If the layout used by this fragment is being replaced with another fragment .
         * This method will allow the manager to cleanup any properties before being destroyed
         */
        public void onViewDestroy() {
        }

        /**
         * Views are looked up before the restore call, so an overriding restoreSplitterPositions
         * may use them. It receives null when nothing has been saved for this id yet.
         */
        public void onViewCreated(View view) {
            mRootViewGroup = view.findViewById(R.id.addAutoRoot);
            mContentViewGroup = view.findViewById(R.id.addAutoContent);

            restoreSplitterPositions(mPrefs.getAddAutoSplitterSettingsForID(getAddAutoSplitterSettingsId()));
        }

        /**
         * Any orientation other than portrait, including undefined, counts as not portrait. Saving
         * then writes the landscape slot.
         */
        public boolean isInPortraitMode() {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }

        /****************************
         * SPLIT VIEW
         ****************************/

        @Override
        public void onDraggableSplitViewDidStartDragging(DraggableSplitView splitView) { }

        @Override
        public void onDraggableSplitViewDidDrag(DraggableSplitView splitView) { }

        /**
         * Reads the existing settings first so fields this manager does not write keep their saved
         * values. It creates an empty object if none exist, lets saveSplitterPositions fill it,
         * then writes it back under the same id.
         */
        @Override
        public void onDraggableSplitViewDidEndDragging(DraggableSplitView splitView) {
            Prefs.AddAutoSplitterSettings settings = mPrefs.getAddAutoSplitterSettingsForID(getAddAutoSplitterSettingsId());
            if (settings == null) {
                settings = new Prefs.AddAutoSplitterSettings();
            }
            saveSplitterPositions(settings);
            mPrefs.setAddAutoSplitterSettingsForID(settings, getAddAutoSplitterSettingsId());
        }

        /**
         * Base hook that does nothing. Overrides must accept null.
         */
        public void restoreSplitterPositions(@Nullable Prefs.AddAutoSplitterSettings settings) {
        }

        /**
         * Base hook that does nothing. Subclasses set their fields on the given object, which the
         * caller then stores.
         */
        public void saveSplitterPositions(Prefs.AddAutoSplitterSettings settings) {
        }

        /****************************
         * END SPLIT VIEW
         ****************************/
    }

    public abstract class PhoneLayoutManager extends LayoutManager {
        public PhoneLayoutManager() {
            super();
        }
        @Override
        public void onViewCreated(View view) {
            super.onViewCreated(view);
        }
    }

    public abstract class TabletLayoutManager extends LayoutManager {
        /**
         * Created in onViewCreated with this manager as listener. Nothing shown here adds it to
         * the view hierarchy.
         */
        DraggableSplitView mSplitView1;

        public TabletLayoutManager() {
            super();
        }

        /**
         * The split view is built and wired before super.onViewCreated because the base runs
         * restoreSplitterPositions, which may read mSplitView1.
         */
        @Override
        public void onViewCreated(View view) {
            mSplitView1 = new DraggableSplitView(view.getContext());
            mSplitView1.setListener(this);

            setDragViews(mSplitView1);

            super.onViewCreated(view);
        }
        /**
         * Stores one position per orientation. A drag that ends in portrait calls setSpl1Portrait,
         * and in landscape calls setSpl1Landscape, so switching orientation keeps both values.
         */
        @Override
        public void saveSplitterPositions(Prefs.AddAutoSplitterSettings settings) {
            super.saveSplitterPositions(settings);

            boolean portrait = isInPortraitMode();

            if (portrait) {
                settings.setSpl1Portrait(mSplitView1.getSplitPosition());
            } else {
                settings.setSpl1Landscape(mSplitView1.getSplitPosition());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards every child back-stack change to the activity listener when one is set. The
        // change is dropped if the listener is null.
        getChildFragmentManager().addOnBackStackChangedListener(() -> {
            if (mAddTabListener != null) {
                mAddTabListener.onBackStackChanged();
            }
        });

        CLZApplication appInstance = CLZApplication.Companion.getInstance();
        mPrefs = appInstance.getPrefs();
        mAppConstants = appInstance.getAppConstants();
        mIapHelper = appInstance.getIapHelper();
        mFilePathHelper = appInstance.getFilePathHelper();

        // After recreation, dialogs restored by the child FragmentManager need their listeners
        // rebound. Lookup is by the same tags used in handleResponseError.
        ThreeButtonDialogFragment.bindListener(getChildFragmentManager(), FRAGMENT_TAG_INVALID_USER_ERROR, mOnInvalidUserErrorListener);
        ThreeButtonDialogFragment.bindListener(getChildFragmentManager(), FRAGMENT_TAG_INVALID_LOGIN_ERROR, mOnInvalidLoginErrorListener);
        ThreeButtonDialogFragment.bindListener(getChildFragmentManager(), FRAGMENT_TAG_INVALID_RIGHTS, mOnInvalidRightsErrorListener);

        // Same tag as in mOnInvalidLoginErrorListener. It reconnects a restored account dialog so
        // didLoginSuccessfully reaches this fragment.
        AccountDialogFragment dialog = (AccountDialogFragment) getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_ACCOUNT_DIALOG");
        if (dialog != null) {
            dialog.setAccountDialogFragmentListener(AddAutoTabFragment.this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutResourceId(), container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both conditions must hold. Once the flag is set, later resumes skip this block even if
        // the overlay was hidden.
        if (!mDidAddOnboardingView && shouldShowOnboardingView()) {
            mDidAddOnboardingView = true;
            // getView() is non-null here because onResume follows onCreateView. The overlay is
            // inflated against it for layout params only; getFragmentForOnboarding decides where
            // it goes.
            mOnboardingView = (ViewGroup) LayoutInflater.from(getView().getContext()).inflate(getOnboardingLayoutId(), (ViewGroup) getView(), false);
            TextView onboardingTextView = mOnboardingView.findViewById(R.id.onboardingTextView);
            onboardingTextView.setText(getOnboardingText());

            TextView dismissButton = mOnboardingView.findViewById(R.id.onboardingDismissButton);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subclass is told first, then the overlay is hidden. The overlay is not
                    // removed, so it can't be shown again by this code.
                    userDidDismissOnboardingView();
                    hideOnboardingView();
                }
            });

            OnboardingViewAddable fragment = getFragmentForOnboarding();
            // getFragmentForOnboarding must not return null here, or onResume fails. The margins
            // are passed through in dp as the subclass gives them.
            fragment.addOnboardingView(mOnboardingView, getOnboardingLeftMarginDp(), getOnboardingTopMarginDp());
        }
    }

    public abstract int getLayoutResourceId();

    @Override
    public abstract void willBecomeActive();
    @Override
    public abstract void willBecomeInactive();

    public Layout determineLayout(){
        // The mask keeps only the size category. For example, an xlarge screen in landscape gives
        // TABLET_LANDSCAPE, while a large screen in landscape is below XLARGE and falls to PHONE.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = getResources().getConfiguration().orientation;

        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return Layout.TABLET_LANDSCAPE;
        } else if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE && orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Layout.TABLET_PORTRAIT;
        } else {
            return Layout.PHONE;
        }
    }

    /**
     * Finds the sheet by tag. instanceof is false for null, so this does nothing when no sheet is
     * showing.
     */
    public void dismissDetailSheet() {
        Fragment detail = getChildFragmentManager().findFragmentByTag("SearchResultBottomSheetFragment");

        if (detail instanceof SearchResultBottomSheetFragment) {
            SearchResultBottomSheetFragment bottomSheetFragment = (SearchResultBottomSheetFragment) detail;
            bottomSheetFragment.dismissAllowingStateLoss();
        }
    }

    public AddAutoActivity.AddTabListener getAddTabListener() {
        return mAddTabListener;
    }

    public IapHelper getIAPHelper(){
        return mIapHelper;
    }

    public void handleResponseError(final CLZResponse response) {
        // The code is mapped before the isAdded check. No dialog is shown once the fragment is
        // detached, since the child manager would not be usable then.
        SearchResponse searchResponseEnum = SearchResponse.getResponseForCode(response.getResponseCode());

        if (!isAdded()) {
            return;
        }

        // Branches are tried in order and only the first match acts. A response whose code is 401
        // but maps to none of the earlier cases still shows the login dialog.
        if (searchResponseEnum == SearchResponse.INVALID_USER) {
            ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance(
                    "Subscription required",
                    "In order to use this online feature you need a valid subscription.",
                    "Manage subscriptions",
                    null,
                    "Cancel",
                    mOnInvalidUserErrorListener
            );
            dialog.show(getChildFragmentManager(), FRAGMENT_TAG_INVALID_USER_ERROR);
        } else if (searchResponseEnum == SearchResponse.INVALID_LOGIN || response.getResponseCode() == 401) {
            ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance(
                    "Not logged in",
                    "Incorrect username/password combination",
                    "Open login screen",
                    null,
                    "Cancel",
                    mOnInvalidLoginErrorListener
            );
            dialog.show(getChildFragmentManager(), FRAGMENT_TAG_INVALID_LOGIN_ERROR);
        } else if (searchResponseEnum == SearchResponse.INVALID_RIGHTS) {
            ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance(
                    "Subscription required",
                    "In order to use this online feature you need a valid subscription.",
                    "Manage subscriptions",
                    null,
                    "Cancel",
                    mOnInvalidRightsErrorListener
            );
            dialog.show(getChildFragmentManager(), FRAGMENT_TAG_INVALID_RIGHTS);
        } else if (searchResponseEnum == SearchResponse.NO_CLZ_ACCOUNT_MATCHING_RECEIPT) {
            // Uses the short newInstance with no listener, so the dialog only informs the user.
            ThreeButtonDialogFragment.newInstance(
                "Error",
                "Can't search CLZ Core. To resolve this, please close the app, then restart."
            ).show(getChildFragmentManager());
        } else if (searchResponseEnum == SearchResponse.FREE_MODE_SEARCH_LIMIT_EXCEEDED) {
            // Without an activity the search-limit error is ignored silently. Otherwise the
            // purchase screen opens with request code 3813.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent iapIntent = new Intent(activity, mAppConstants.getIapActivityClass());
                startActivityForResult(iapIntent, 3813);
            }
        } else {
            // Any unmapped error shows the server's message as is.
            ThreeButtonDialogFragment.newInstance("Error", response.getResponseMessage()).show(getChildFragmentManager());
        }
    }

    /**
     * This listener and the rights one both open the purchase activity on the positive button.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mOnInvalidUserErrorListener = new ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            Intent intent = new Intent(getActivity(), mAppConstants.getIapActivityClass());
            startActivity(intent);
        }
    };

    private ThreeButtonDialogFragment.OnButtonClickListener mOnInvalidRightsErrorListener = new ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            Intent intent = new Intent(getActivity(), mAppConstants.getIapActivityClass());
            startActivity(intent);
        }
    };

    /**
     * Opens the account dialog under the tag onCreate looks up, so this fragment keeps receiving
     * the login result after recreation.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mOnInvalidLoginErrorListener = new ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            AccountDialogFragment accountFragment = new AccountDialogFragment();
            accountFragment.setAccountDialogFragmentListener(AddAutoTabFragment.this);
            accountFragment.show(getChildFragmentManager(), "FRAGMENT_TAG_ACCOUNT_DIALOG");
        }
    };

    /**
     * Only closes the dialog. The failed search is not retried here.
     */
    @Override
    public void didLoginSuccessfully(final AccountDialogFragment fragment, final CLZResponse response) {
        fragment.dismiss();
    }

    /************************************
     * Fragment onboarding view
     *************************************/

    public abstract boolean shouldShowOnboardingView();
    public abstract String getOnboardingText();
    public abstract void userDidDismissOnboardingView();
    public abstract int getOnboardingLayoutId();
    public abstract int getOnboardingTopMarginDp();
    public abstract int getOnboardingLeftMarginDp();

    public abstract OnboardingViewAddable getFragmentForOnboarding();

    /** Can be used by subclasses to hide the onboarding view
     *
     */
    public void hideOnboardingView() {
        if (mOnboardingView != null) {
            mOnboardingView.setVisibility(View.GONE);
        }
    }

    /***********************************
     * AddTab methods
     * Can be overridden by child classes
     ***********************************/

    @Override
    public void setAddTabListener(final AddAutoActivity.AddTabListener addTabListener) {
        // May be set to null. All internal uses check for that.
        mAddTabListener = addTabListener;
    }

    /***********************************
     * BACKSTACK
     ***********************************/

    @Override
    public boolean canPopBackStack() {
        // getChildFragmentManager needs an attached fragment, so a detached fragment reports that
        // it has nothing to pop.
        if (!isAdded()) {
            return false;
        }

        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public boolean popBackStack() {
        if (!isAdded()) {
            return false;
        }

        // Popping after state is saved is refused, so this returns false and the caller treats
        // back as not handled here.
        if (getChildFragmentManager().getBackStackEntryCount() > 0 && !getChildFragmentManager().isStateSaved()) {
            getChildFragmentManager().popBackStack();

            return true;
        }

        return false;
    }

    /***********************************
     * ADDING OPERATIONS
     * Can be overridden by child class if necessary
     ***********************************/

    @Override
    public void coreSearchDidStart(CoreSearch coreSearch) {
        // Any search start hides the onboarding overlay.
        hideOnboardingView();
    }


    @Override
    public abstract void activityAddedSearchResults(List aoResults);

    public abstract AddSearchResultsServiceOptions getAddSearchResultsOptions(List<CoreSearchResult> searchResultsToAdd);

    @Override
    public void coreSearchDidEnd(CoreSearch coreSearch, CLZResponse response){
        // The selection change is reported on every search end, errors included, before any error
        // dialog is shown.
        if (getAddTabListener() != null) {
            getAddTabListener().didChangeSelection(this);
        }

        if (response.isError()) {
            handleResponseError(response);
        }
    }

    /**
     * Hook that does nothing. Subclasses may adjust results before they are added.
     */
    public void prepareSearchResultsForAdding(List<CoreSearchResult> searchResult) {}

    /**
     * Adding goes through the activity listener. Without one, the results are not added and a
     * toast is shown.
     */
    public void shouldAddSearchResults(List<CoreSearchResult> searchResultsToAdd, CollectionStatus status, AddSearchResultsServiceOptions addOptions) {
        if (mAddTabListener != null) {
            mAddTabListener.shouldAddSearchResults(searchResultsToAdd, status, addOptions);
        } else {
            Toast.makeText(getContext(), "Error while adding: Code 2", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public abstract void clearSearchAndFocusKeyboard();
    /**
     * The AddTab hooks left non-abstract here do nothing by default, so subclasses need only
     * override the ones they support.
     */
    @Override
    public void navigateToSearchable() {}

    @Override
    public abstract boolean isInActionMode();
    @Override
    public abstract int getNumberOfUnsavedBarcodeResults();
    @Override
    public void setBlockScanning(boolean blocked) {}
    @Override
    public abstract boolean isLoading();
    @Override
    public void setInstaSearchParameters(String name, String value) {}
    @Override
    public void didAddManually() {}
    @Override
    public abstract String getAddActionForAnalytics();
    @Override
    public abstract String getAddTabTitle();
    @Override
    public abstract Fragment getFragment();
}
