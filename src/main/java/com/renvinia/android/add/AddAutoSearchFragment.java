/*
 * Abstract base for the auto-add search tabs. A subclass supplies a LayoutManager, which picks the
 * layout resource, shows result details and persists the draggable splitter position in Prefs
 * under its own settings id. The fragment drives that manager through onCreateView, onViewCreated
 * and onDestroyView, so getLayoutManager must be usable from the first of these. When a search
 * ends, the tab listener is told, and error responses are turned into dialogs whose button
 * listeners are rebound by tag in onCreate after recreation. Add requests are forwarded to a
 * separately set add listener.
 */
package com.renvinia.android.add;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvinia.R;
import com.renvinia.android.AppClasses;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearch;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.activity.AddAutoActivity;
import com.renvinia.android.fragment.AccountDialogFragment;
import com.renvinia.android.fragment.RoboORMSherlockFragment;
import com.renvinia.android.fragment.ThreeButtonDialogFragment;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.interf.AddTab;
import com.renvinia.android.search.SearchResponse;
import com.renvinia.android.service.AddAutoService.AddMode;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.LoginResponse;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.view.DraggableSplitView;
import com.renvinia.android.view.DraggableSplitViewListener;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.List;

abstract public class AddAutoSearchFragment extends RoboORMSherlockFragment implements AddTab, CoreSearch.CoreSearchListener, AddAutoAddListener, AccountDialogFragment.AccountDialogFragmentListener {
    /**
     * Each tag serves both to show its dialog and to find it again in onCreate; the three must
     * stay distinct.
     */
    private final static String FRAGMENT_TAG_INVALID_USER_ERROR = "FRAGMENT_TAG_INVALID_USER_ERROR";
    private final static String FRAGMENT_TAG_INVALID_LOGIN_ERROR = "FRAGMENT_TAG_INVALID_LOGIN_ERROR";
    private final static String FRAGMENT_TAG_INVALID_RIGHTS = "FRAGMENT_TAG_INVALID_RIGHTS";

    @Inject private IapHelper mIapHelper;
    @Inject private AppClasses mAppClasses;
    @Inject private AppConstants mAppConstants;
    @Inject private Injector mInjector;
    @Inject private Prefs mPrefs;

    /**
     * May stay null; shouldAdd then drops the results silently.
     */
    private AddAutoAddListener mAddListener;
    private AddAutoActivity.AddTabListener mAddTabListener;

    /**
     * Chosen by determineLayout from screen size and orientation.
     */
    enum Layout {
        TABLET_LANDSCAPE,
        TABLET_PORTRAIT,
        PHONE,
    }

    public AddAutoActivity.AddTabListener getAddTabListener() {
        return mAddTabListener;
    }

    @Override
    public void setAddTabListener(AddAutoActivity.AddTabListener listener) {
        mAddTabListener = listener;
    }

    public void setAddListener(AddAutoAddListener listener) {
        mAddListener = listener;
    }

    /**
     * Per-layout view handling, and the listener that saves splitter positions when a drag ends.
     */
    protected abstract class LayoutManager implements DraggableSplitViewListener {
        ViewGroup mRootViewGroup;
        ViewGroup mContentViewGroup;

        /**
         * Runs after inflation. The root and content groups are found by id, and saved splitter
         * settings are handed to restoreSplitterPositions, which may receive null if nothing was
         * stored for this id yet.
         */
        void onViewCreated(final View view) {
            mRootViewGroup = (ViewGroup)view.findViewById(R.id.addAutoRoot);
            mContentViewGroup = (ViewGroup)view.findViewById(R.id.addAutoContent);

            Prefs.AddAutoSplitterSettings addAutoSplitterSettings = mPrefs.getAddAutoSplitterSettingsForID(getAddAutoSplitterSettingsId());
            restoreSplitterPositions(addAutoSplitterSettings);
        }

        void setDragViews(DraggableSplitView splitView) {
            LayoutInflater inflater = LayoutInflater.from(splitView.getContext());
            splitView.setHorizontalDragView(inflater.inflate(R.layout.view_drag_horizontal, splitView, false));
            splitView.setVerticalDragView(inflater.inflate(R.layout.view_drag_vertical, splitView, false));
        }

        void onViewDestroy() {
            // gets called in onDestroyView
        }

        /**
         * Empty hook; overrides must handle null settings, as onViewCreated passes whatever Prefs
         * returns.
         */
        void restoreSplitterPositions(Prefs.AddAutoSplitterSettings _addAutoSplitterSettings) {
        }

        /**
         * Empty base hook; TabletLayoutManager stores its split position here.
         */
        void saveSplitterPositions(Prefs.AddAutoSplitterSettings _addAutoSplitterSettings) {

        }

        /**
         * Only an exact ORIENTATION_PORTRAIT counts; square or undefined orientations are treated
         * as landscape by callers.
         */
        boolean isInPortraitMode() {
            int diff = getResources().getConfiguration().orientation;
            if (diff == Configuration.ORIENTATION_PORTRAIT) {
                return true;
            }

            return false;
        }

        @Override
        public void onDraggableSplitViewDidStartDragging(DraggableSplitView draggableSplitView) {

        }

        @Override
        public void onDraggableSplitViewDidDrag(DraggableSplitView draggableSplitView) {

        }

        /**
         * Settings are written once per finished drag, not on every move. If none are stored yet,
         * a fresh object is created, so the first drag still saves.
         */
        @Override
        public void onDraggableSplitViewDidEndDragging(DraggableSplitView draggableSplitView) {
            Prefs.AddAutoSplitterSettings splitterSettings = mPrefs.getAddAutoSplitterSettingsForID(getAddAutoSplitterSettingsId());
            if (splitterSettings == null) {
                splitterSettings = new Prefs.AddAutoSplitterSettings();
            }
            saveSplitterPositions(splitterSettings);
            mPrefs.setAddAutoSplitterSettingsForID(splitterSettings, getAddAutoSplitterSettingsId());
        }

        abstract int getLayoutResourceId();
        abstract void showDetails(CoreSearchResult coreSearchResult);
        abstract String getAddAutoSplitterSettingsId();

    }

    protected abstract class PhoneLayoutManager extends LayoutManager {
        @Override
        void onViewCreated(final View view) {
            super.onViewCreated(view);
        }
    }

    /**
     * The split view is created before super.onViewCreated, because that call runs
     * restoreSplitterPositions, which an override may use with mSplitView1.
     */
    abstract class TabletLayoutManager extends LayoutManager {
        DraggableSplitView mSplitView1;

        @Override
        void onViewCreated(final View view) {
            mSplitView1 = new DraggableSplitView(view.getContext());
            mSplitView1.setListener(this);
            setDragViews(mSplitView1);

            super.onViewCreated(view);
        }

        @Override
        void saveSplitterPositions(Prefs.AddAutoSplitterSettings _addAutoSplitterSettings) {
            super.saveSplitterPositions(_addAutoSplitterSettings);
            if (isInPortraitMode()) {
                _addAutoSplitterSettings.setSpl1Portrait(mSplitView1.getSplitPosition());
            } else {
                _addAutoSplitterSettings.setSpl1Landscape(mSplitView1.getSplitPosition());
            }
        }

    }

    /**
     * Called again in onCreateView, onViewCreated and onDestroyView; a subclass should return the
     * same manager each time so these calls reach one object.
     */
    abstract LayoutManager getLayoutManager();

    /**
     * The mask keeps only the size bits of screenLayout. A tablet means xlarge or above. A large
     * screen in landscape therefore gives PHONE, as does an xlarge screen whose orientation is
     * undefined.
     */
    protected Layout determineLayout() {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int diff = getResources().getConfiguration().orientation;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE && diff == Configuration.ORIENTATION_LANDSCAPE) {
            return Layout.TABLET_LANDSCAPE;
        } else if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE && diff == Configuration.ORIENTATION_PORTRAIT) {
            return Layout.TABLET_PORTRAIT;
        } else {
            return Layout.PHONE;
        }
    }

    protected IapHelper getIAPHelper() {
        return mIapHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LayoutManager layoutManager = getLayoutManager();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(layoutManager.getLayoutResourceId(), container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listeners are fields of this instance. After recreation, any restored dialog with
        // these tags is reconnected to the new instance's listeners here.
        ThreeButtonDialogFragment.bindListener(getChildFragmentManager(), FRAGMENT_TAG_INVALID_USER_ERROR, mOnInvalidUserErrorListener);
        ThreeButtonDialogFragment.bindListener(getChildFragmentManager(), FRAGMENT_TAG_INVALID_LOGIN_ERROR, mOnInvalidLoginErrorListener);
        ThreeButtonDialogFragment.bindListener(getChildFragmentManager(), FRAGMENT_TAG_INVALID_RIGHTS, mOnInvalidRightsErrorListener);

        // Same tag as the login listener uses below; a restored account dialog gets this fragment
        // as its listener again.
        AccountDialogFragment accountDialogFragment = (AccountDialogFragment) getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_ACCOUNT_DIALOG");

        if (accountDialogFragment != null) {
            accountDialogFragment.setAccountDialogFragmentListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LayoutManager layoutManager = getLayoutManager();
        layoutManager.onViewCreated(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LayoutManager layoutManager = getLayoutManager();
        layoutManager.onViewDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void tabDidSearch() {

    }

    @Override
    public void setInstaSearchParameters(String title, String barcode) {

    }

    @Override
    public void coreSearchDidStart(CoreSearch coreSearch) {

    }

    /**
     * The tab listener is notified on every finished search, errors included, before any error
     * dialog. The response must not be null.
     */
    @Override
    public void coreSearchDidEnd(CoreSearch coreSearch, CLZResponse response) {
        if (getAddTabListener() != null) {
            getAddTabListener().didChangeSelection(this);
        }

        if (response.isError()) {
            handleResponseError(response);
        }
    }

    public boolean canScanBarcodes() {
        return false;
    }

    /**
     * Handle known error that might occur.
     */
    void handleResponseError(final CLZResponse response) {
        // Codes that match none of the known cases, including any null result, fall to the last
        // branch and show the response's own message.
        SearchResponse searchResponse = SearchResponse.getResponseForCode(response.getResponseCode());

        // INVALID_USER and INVALID_RIGHTS show the same text but use separate tags and listeners.
        if (searchResponse == SearchResponse.INVALID_USER) {
            final ThreeButtonDialogFragment fragment = ThreeButtonDialogFragment.newInstance(
                    "Subscription required",
                    "In order to use this online feature you need a valid subscription.",
                    "Manage subscriptions",
                    null,
                    "Cancel",
                    mOnInvalidUserErrorListener
            );
            fragment.show(getChildFragmentManager(), FRAGMENT_TAG_INVALID_USER_ERROR);
        } else if (searchResponse == SearchResponse.INVALID_LOGIN) {
            final ThreeButtonDialogFragment fragment = ThreeButtonDialogFragment.newInstance(
                    "Error",
                    "Incorrect username/password combination",
                    "Open login screen",
                    null,
                    "Cancel",
                    mOnInvalidLoginErrorListener);
            fragment.show(getChildFragmentManager(), FRAGMENT_TAG_INVALID_LOGIN_ERROR);
        } else if (searchResponse == SearchResponse.INVALID_RIGHTS) {
            final ThreeButtonDialogFragment fragment = ThreeButtonDialogFragment.newInstance(
                    "Subscription required",
                    "In order to use this online feature you need a valid subscription.",
                    "Manage subscriptions",
                    null,
                    "Cancel",
                    mOnInvalidRightsErrorListener);
            fragment.show(getChildFragmentManager(), FRAGMENT_TAG_INVALID_RIGHTS);
        } else if (searchResponse == SearchResponse.NO_CLZ_ACCOUNT_MATCHING_RECEIPT) {
            // Shown without a tag or listener, so nothing is rebound after recreation and the
            // dialog only informs.
            final ThreeButtonDialogFragment fragment = ThreeButtonDialogFragment.newInstance(
                "Error", "Can't search CLZ Core. To resolve this, please close the app, then restart."
            );
            fragment.show(getChildFragmentManager());
        } else {
            final ThreeButtonDialogFragment fragment = ThreeButtonDialogFragment.newInstance(
                    "Error",
                    response.getResponseMessage());
            fragment.show(getChildFragmentManager());
        }
    }

    /**
     * Both subscription errors open the purchase activity class that AppConstants supplies.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mOnInvalidUserErrorListener = new ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment) {
            Intent iapIntent = new Intent(getActivity(), mAppConstants.getIapActivityClass());
            startActivity(iapIntent);
        }
    };

    private ThreeButtonDialogFragment.OnButtonClickListener mOnInvalidRightsErrorListener = new ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            Intent iapIntent = new Intent(getActivity(), mAppConstants.getIapActivityClass());
            startActivity(iapIntent);
        }
    };

    private ThreeButtonDialogFragment.OnButtonClickListener mOnInvalidLoginErrorListener = new ThreeButtonDialogFragment.OnPositiveButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            // A successful login only dismisses this dialog (see didLoginSuccessfully); the search
            // is not rerun.
            AccountDialogFragment accountDialogFragment = new AccountDialogFragment();
            accountDialogFragment.setAccountDialogFragmentListener(AddAutoSearchFragment.this);
            // Shown in the child fragment manager so onCreate can rebind the listener after recreation
            accountDialogFragment.show(getChildFragmentManager(), "FRAGMENT_TAG_ACCOUNT_DIALOG");
        }
    };

    /**
     * Pass-through to the add listener; with none set the results are dropped.
     */
    @Override
    public void shouldAdd(List<CoreSearchResult> results, AddMode addMode) {
        if (mAddListener != null) {
            mAddListener.shouldAdd(results, addMode);
        }
    }

    @Override
    public void didLoginSuccessfully(AccountDialogFragment accountDialogFragment, LoginResponse loginResponse) {
        accountDialogFragment.dismiss();
    }

}
