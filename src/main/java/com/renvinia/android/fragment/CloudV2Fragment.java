/*
 * Shows the cloud sync screen and drives a two-way sync between the local database and a cloud
 * account through a bound sync service. Once the service connects, the fragment registers a
 * listener and requests the server's sync state. The state callback compares it with values stored
 * in preferences (last update count, last synced user, last clear count). It then picks one
 * outcome: a different-account dialog, a first-sync upload-everything button, a migration dialog,
 * a cloud-cleared dialog, or the normal sync button. While a sync runs, service callbacks count
 * down the four change labels, append lines to an on-screen log and move the progress bar.
 * Completion, cancel and error each report a result to the host activity. The fragment instance is
 * retained, so counters, the log, the service reference and the current button listener outlive
 * the view and are reapplied to each new view.
 */
package com.renvinia.android.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.renvinia.CLZStringUtils;
import com.renvinia.R;
import com.renvinia.android.AppClasses;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.database.Database;
import com.renvinia.android.entity.Collectible;
import com.renvinia.android.iap.IapHelper;
import com.renvinia.android.iap.License;
import com.renvinia.android.service.BackgroundRoboService;
import com.renvinia.android.service.CloudV2SyncService;
import com.renvinia.android.util.ContextUtils;
import com.renvinia.android.util.IntentUtils;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;
import com.google.inject.Injector;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The instance is retained (see onCreate), so fields here persist across activity recreation and
 * only the view hierarchy is rebuilt.
 */
public class CloudV2Fragment extends RoboORMSherlockFragment {

    private static final String LOG = CloudV2Fragment.class.getSimpleName();

    /**
     * Tags under which dialogs are shown in the child fragment manager. onCreate looks dialogs up
     * by these tags to give a recreated dialog its click listener again.
     */
    private static final String FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT = "FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT";
    private static final String FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED = "FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED";
    private static final String FRAGMENT_TAG_DIALOG_SYNC_CANCELED = "FRAGMENT_TAG_DIALOG_SYNC_CANCELED";
    private static final String FRAGMENT_TAG_DIALOG_SYNC_COMPLETED = "FRAGMENT_TAG_DIALOG_SYNC_COMPLETED";
    private static final String FRAGMENT_TAG_DIALOG_SYNC_ERROR = "FRAGMENT_TAG_DIALOG_SYNC_ERROR";
    private static final String FRAGMENT_TAG_DIALOG_NEED_ACCOUNT = "FRAGMENT_TAG_DIALOG_NEED_ACCOUNT";
    private static final String FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY = "FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY";
    private static final String FRAGMENT_TAG_DIALOG_CLOUD_CLEARED = "FRAGMENT_TAG_DIALOG_CLOUD_CLEARED";
    private static final String FRAGMENT_TAG_DIALOG_INVALID_LOGIN = "FRAGMENT_TAG_DIALOG_INVALID_LOGIN";
    private static final String FRAGMENT_TAG_ACCOUNT_DIALOG = "FRAGMENT_TAG_ACCOUNT_DIALOG";

    private static final String INSTANCE_STATE_SYNCBUTTON_ENABLED = "INSTANCE_STATE_SYNCBUTTON_ENABLED";

    /**
     * Request code that onActivityResult matches before calling reset().
     */
    private static final int REQUEST_CODE_IAP_ACTIVITY = 1337;

    /**
     * Dependencies filled in by Guice field injection and used from the lifecycle callbacks and
     * listeners below.
     */
    @Inject
    private ConnectivityManager mConnectivityManager;
    @Inject
    private Database mDatabase;
    @Inject
    private AppConstants mAppConstants;
    @Inject
    private Injector mInjector;
    @Inject
    private Prefs mPrefs;
    @Inject
    private AppClasses mAppClasses;
    @Inject
    private IapHelper mIapHelper;

    /**
     * Views bound by their tag in the inflated layout. Because the instance is retained, they
     * refer to the most recently created view, and several callers guard with getView() or post to
     * a view before touching them.
     */
    @InjectView(tag = "autosyncCheckbox")
    private CheckBox mAutoSyncCheckBox;
    @InjectView(tag = "progress_log_listview")
    private ListView mLogListView;
    @InjectView(tag = "num_local_add_edit")
    private TextView mNumLocalAddEditTextView;
    @InjectView(tag = "num_local_delete")
    private TextView mNumLocalDeleteTextView;
    @InjectView(tag = "num_cloud_add_edit")
    private TextView mNumCloudAddEditTextView;
    @InjectView(tag = "num_cloud_delete")
    private TextView mNumCloudDeleteTextView;
    @InjectView(tag = "progress_bar")
    private ProgressBar mProgressBar;
    @InjectView(tag = "progress_spinner")
    private ProgressBar mProgressSpinner;
    @InjectView(tag = "syncbutton")
    private Button mSyncButton;
    @InjectView(tag = "syncwarning")
    private TextView mSyncWarning;
    @InjectView(tag = "logged_in_as")
    private TextView mLoggedInAsTextView;

    /**
     * Pending-change counts shown in the four labels. Local counts come from the database's dirty
     * and deleted GUID lists, and cloud counts come from the sync state. During a sync, each
     * service callback lowers the matching count, stopping at zero.
     */
    private int mNumLocalAddEdit = 0;
    private int mNumLocalDelete = 0;
    private int mNumCloudAddEdit = 0;
    private int mNumCloudDelete = 0;
    /**
     * Server state from the last fetch. While it is non-null, tryAndGetSyncState does not fetch
     * again. pushAccountFragment, reset and the invalid-login dismiss handler clear it to force a
     * fresh fetch.
     */
    private CloudV2SyncService.SyncStateData mLastSyncStateData = null;
    /**
     * Messages about covers that failed to transfer. The completion, cancel and error handlers
     * check it after a sync ends.
     */
    private List<String> mFailedCoverTransfers = new ArrayList<>();
    private boolean mDidShow = false;
    /**
     * Last enabled state given to the sync button, kept so onViewCreated can apply it to a newly
     * inflated button.
     */
    private boolean mButtonEnabled = false;
    private String mLogtext = "";
    /**
     * Backing list of mLogAdapter, which reads this field on every call, so replacing the list in
     * reset() is picked up after notifyDataSetChanged.
     */
    private List<String> mLogList = new ArrayList<>();
    private IndeterminateProgressFragment mIndeterminateProgressFragment;
    /**
     * Set just before a state request and cleared in its callback, so onResume, the service
     * connection and dialog dismissals cannot start overlapping requests.
     */
    private boolean mIsGettingSyncState;
    /**
     * Set in onSaveInstanceState and cleared again in onActivityCreated when a new activity is
     * attached.
     */
    private boolean mOnSaveInstanceStateCalled = false;

    // animation
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    private Animation mAlphaZero;
    private Animation mAlphaOne;

    /**
     * Ensures the successful-sync counter in preferences rises at most once per fragment instance,
     * even if several syncs complete.
     */
    private boolean mDidIncreaseSuccessfulSyncSessions = false;
    /**
     * Becomes true when the service reports a local add, update or delete, and is sent to the host
     * activity by updateActivityResult.
     */
    private boolean mHasSyncChanges = false;
    /**
     * When true, the all-OK branch of the state callback starts the sync at once instead of
     * waiting for a tap.
     */
    private boolean mShouldSyncImmediately;

    /**
     * Pairs a click action with the title the button should show, so setOnClickListener can change
     * behaviour and text together.
     */
    private abstract class SyncButtonOnClickListener  implements View.OnClickListener
    {
        abstract String getSyncButtonTitle();
    }
    
    /**
     * The listener currently installed on the sync button, reinstalled on each new button in
     * onViewCreated.
     */
    private SyncButtonOnClickListener mButtonOnClickListener;

    /**
     * Casts the binder to the background service binder to reach the service object. It registers
     * the listener before asking for state, so no callback from a sync started later is missed.
     */
    private ServiceConnection mCloudV2SyncServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mCloudV2SyncService = (CloudV2SyncService) ((BackgroundRoboService.BackgroundServiceBinder) service).getService();
            mCloudV2SyncService.addSyncServiceListener(mSyncServiceListener);
            // tryAndGetSyncState needs a bound service, so a call from onResume that ran before
            // binding finished was skipped; this call makes up for it.
            tryAndGetSyncState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Removes the listener before dropping the reference; later code checks for null
            // before using the service.
            mCloudV2SyncService.removeSyncServiceListener(mSyncServiceListener);
            mCloudV2SyncService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflaterx, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflaterx, container, savedInstanceState);

        // Clones the given inflater with a theme wrapper built from this fragment's context and
        // its theme, so the layout inflates against that theme. attachToRoot is false because the
        // fragment manager adds the view to the container.
        LayoutInflater inflater = inflaterx.cloneInContext(new ContextThemeWrapper(getContext(), getContext().getTheme()));
        return inflater.inflate(R.layout.fragment_cloudv2, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not recreated on a configuration change, so onCreate runs only
        // when the fragment itself is newly created, not on every rotation.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Assigned here rather than at declaration: field initializers run in textual order, and
        // mPlaceholderOnClickListener is declared further down, so it would still be null at this
        // field's declaration.
        mButtonOnClickListener = mPlaceholderOnClickListener;

        // Built once and used to bind to the sync service in onActivityCreated.
        mCloudV2SyncServiceIntent = new Intent(getActivity(), CloudV2SyncService.class);

        // Fill-after keeps this animation's final transform applied once it ends, instead of
        // snapping back.
        mAlphaZero = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_zero);
        mAlphaZero.setFillEnabled(true);
        mAlphaZero.setFillAfter(true);
        mAlphaOne = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_one);
        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);

        // try and connect the existing fragments
        connectClickListener(FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT, mDifferentAccountClickListener);
        connectClickListener(FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED, mLocalErrorEncounteredClickListener);
        connectClickListener(FRAGMENT_TAG_DIALOG_SYNC_CANCELED, mSyncCanceledClickListener);
        connectClickListener(FRAGMENT_TAG_DIALOG_SYNC_ERROR, mSyncErrorClickListener);
        connectClickListener(FRAGMENT_TAG_DIALOG_NEED_ACCOUNT, mNeedAccountClickListener);
        connectClickListener(FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY, mSyncTheOldWayClickListener);
        connectClickListener(FRAGMENT_TAG_DIALOG_CLOUD_CLEARED, mCloudClearedClickListener);
        // The invalid-login dialog is reattached through the dialog class's own static helper
        // rather than connectClickListener.
        ThreeButtonDialogFragment.bindListener(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_INVALID_LOGIN, mInvalidLoginOnClickListener);

        // set on account dismiss listener
        AccountDialogFragment accountDialogFragment = (AccountDialogFragment)getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_ACCOUNT_DIALOG);
        // A recreated account dialog has no dismiss listener, so it is set again here. The lookup
        // uses the child fragment manager, where the dialog is shown.
        if (accountDialogFragment != null) {
            accountDialogFragment.setOnDismissListener(mAccountDialogOnDismissListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the cloud menu, which holds the help item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.fragment_cloud, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the manual's address with a plain VIEW intent. Any other item is
        // passed to the superclass.
        if (item.getItemId() == R.id.cloud_menu_help) {
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    mAppConstants.getCloudManualURL());
            startActivity(viewIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binds through the application context so the binding is not tied to the activity that
        // may be recreated while this retained fragment lives on. BIND_AUTO_CREATE starts the
        // service if it is not running. onDestroy must unbind from the same context.
        getActivity().getApplicationContext().bindService(mCloudV2SyncServiceIntent, mCloudV2SyncServiceConnection, Context.BIND_AUTO_CREATE);
        // Each new list view gets the same retained adapter, so the log survives recreation.
        mLogListView.setAdapter(mLogAdapter);

        // A new activity is attached, so the saved-state flag from the previous one no longer
        // applies.
        mOnSaveInstanceStateCalled = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mOnSaveInstanceStateCalled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops listening first, then cancels any running sync with the first argument true,
        // unlike the user-triggered cancel(false, null).
        if (mCloudV2SyncService != null) {
            mCloudV2SyncService.removeSyncServiceListener(mSyncServiceListener);
            mCloudV2SyncService.cancel(true, null);
        }

        // Unbinds from the application context, matching bindService in onActivityCreated.
        getActivity().getApplicationContext().unbindService(mCloudV2SyncServiceConnection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A sync can still be running when a new view is created, for example after a rotation, so
        // the progress UI is restored to match the service.
        if ((mCloudV2SyncService != null) && (mCloudV2SyncService.isRunning())) {
            enterSyncUI();
        } else {
            exitSyncUI();
        }

        // Reapplies the retained enabled state, listener and title to the freshly inflated button.
        setSyncButtonEnabled(mButtonEnabled);

        setOnClickListener(mSyncButton, mButtonOnClickListener);

        // The checkbox mirrors the auto-sync preference and writes every change straight back to
        // it.
        mAutoSyncCheckBox.setChecked(mPrefs.autoSyncEnabled());
        mAutoSyncCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mPrefs.setAutoSyncEnabled(b);
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A last update count of -2 marks a database that, per the dialog text, was imported and
        // cannot be synced. Only the informational dialog appears, and tryAndGetSyncState also
        // returns early for this value.
        if (mPrefs.getLastUpdateCount() == -2) {
            ThreeButtonDialogFragment.newInstance(
                    "CLZ Cloud Sync disabled", "This database was imported directly from " +
                            mAppConstants.getDesktopAppName() + " and can not be synced with the CLZ Cloud. " +
                            "To enable cloud syncing, please clear your database on this device using: " +
                            "\u2019Settings -> Empty Database'", null, null, null, null).show(getChildFragmentManager(), null);
        } else if (!isConnected()) {
            // While offline, only a log line is added; the button keeps whatever listener and
            // state it had.
            addToLog("Your device is not connected, please connect to the Internet to start syncing.");
        } else {
            // With no stored user name, the button opens the account dialog instead of syncing and
            // is enabled so it can be tapped.
            if (StringUtils.isEmpty(mPrefs.getClzUserName())) {
                setOnClickListener(mSyncButton, mNoAccountOnClickListener);
                mSyncButton.setEnabled(true);
            } else {
                tryAndGetSyncState();
            }
        }

        // Runs on every resume because the account may have changed while the screen was away.
        refreshLoggedInAs();

        // Redraws the retained counters when a state fetch has already filled them.
        if (mLastSyncStateData != null) {
            updateChangeDeleteLabels();
        }

        scrollDownLog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads preferences and constants fresh on each call. Callers that change preferences first,
     * such as the cloud-cleared handler, therefore send the new values.
     */
    private CloudV2SyncService.SyncParameters compileSyncParameters() {
        return new CloudV2SyncService.SyncParameters(
                mAppConstants.getCloudV2SyncURL(),
                mPrefs.getClzUserName(),
                mPrefs.getClzPassword(),
                mPrefs.getLastSyncDate(),
                mPrefs.getLastUpdateCount(),
                mAppConstants.getConnectXMLCollectibleTagString(),
                mAppConstants.getConnectXMLListTagString(),
                mAppConstants.getConnectXMLInfoTagString(),
                ContextUtils.threeNumberAppVersionString(getActivity()),
                mPrefs.getLastClearCount(),
                mAppConstants.getCloudV2FieldSetVersion()
        );
    }

    /**
     * The account label shows only for a non-blank user name and is removed from layout otherwise.
     */
    private void refreshLoggedInAs() {
        if (StringUtils.isNotBlank(mPrefs.getClzUserName())) {
            mLoggedInAsTextView.setText("CLZ Account: " + mPrefs.getClzUserName());
            mLoggedInAsTextView.setVisibility(View.VISIBLE);
        } else {
            mLoggedInAsTextView.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------
    // ----- Private Methods -----------------------------------------
    // ---------------------------------------------------------------

    private void updateChangeDeleteLabels() {
        // Posted to the view so the labels change on its thread. With no view the post is skipped,
        // but the counts stay in fields and onResume redraws them.
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mNumLocalAddEditTextView.setText(Integer.toString(mNumLocalAddEdit));
                    mNumLocalDeleteTextView.setText(Integer.toString(mNumLocalDelete));
                    mNumCloudAddEditTextView.setText(Integer.toString(mNumCloudAddEdit));
                    mNumCloudDeleteTextView.setText(Integer.toString(mNumCloudDelete));
                }
            });
        }
    }

    /**
     * Shows the bar and spinner and hides the warning. The log scroll waits 200 ms so pending list
     * rows are laid out before scrolling to the bottom.
     */
    private void enterSyncUI() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressSpinner.setVisibility(View.VISIBLE);
                    mSyncWarning.setVisibility(View.GONE);
                }
            });
        }

        if (mLogListView != null) {
            mLogListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLogListView.scrollTo(0, mLogListView.getMaxScrollAmount());
                }
            }, 200);
        }
    }

    /**
     * Hides both progress indicators, posted to the view and skipped when no view exists.
     */
    private void exitSyncUI() {
        if (getView() != null) {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    mProgressSpinner.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Treats the device as online whenever ConnectivityManager reports an active network.
     */
    private boolean isConnected() {
        if(mConnectivityManager.getActiveNetworkInfo() != null) {
            return true;
        }
        return false;
    }

    /**
     * Logs the message, then shows a dialog only while the activity is alive and not finishing,
     * because a finishing activity cannot host a new dialog.
     */
    private void localErrorEncountered(String request) {
        addToLog(request);

        if ((getActivity() != null) && !getActivity().isFinishing()) {
            ThreeButtonDialogFragment.newInstance(
                    "Local Sync Error", request, "OK", null, null, mLocalErrorEncounteredClickListener).
                    show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_LOCAL_ERROR_ENCOUNTERED);
        }
    }

    /**
     * Takes effect only if set before the next state callback reaches its all-OK branch.
     */
    public void setShouldSyncImmediately(boolean shouldSyncImmediately) {
        mShouldSyncImmediately = shouldSyncImmediately;
    }

    /**
     * The text is appended inside a runnable posted to the log view, so the list change,
     * notifyDataSetChanged and the scroll happen together on that view's thread. mLogListView must
     * be bound.
     */
    private void addToLog(String logtext) {
        final String doneText = logtext;

        mLogListView.post(new Runnable() {
            @Override
            public void run() {
                mLogList.add(doneText);
                mLogAdapter.notifyDataSetChanged();
                scrollDownLog();
            }
        });
    }

    private void addToFailedCoverTransfers(String cover) {
    }

    // ---------------------------------------------------------------
    // ----- Error Report --------------------------------------------
    // ---------------------------------------------------------------

    private void showCoverErrorReport() {
    }

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ----- Cloud V2 Service Helper Methods -------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    private void connectClickListener(String fragmentTag,
                                      ThreeButtonDialogFragment.OnButtonClickListener buttonClickListener) {
        ThreeButtonDialogFragment threeButtonDialogFragment = (ThreeButtonDialogFragment)getChildFragmentManager().findFragmentByTag(fragmentTag);

        if (threeButtonDialogFragment != null) {
            threeButtonDialogFragment.setOnButtonClickListener(buttonClickListener);
        }
    }

    /**
     * Clears the cached state after showing the account dialog so the next tryAndGetSyncState call
     * actually fetches.
     */
    private void pushAccountFragment() {
        AccountDialogFragment fragment = new AccountDialogFragment();
        fragment.show(getChildFragmentManager(), FRAGMENT_TAG_ACCOUNT_DIALOG);
        mLastSyncStateData = null;
    }

    /**
     * Fetches only when the database is not marked -2, the service is bound, a user name exists,
     * nothing is cached and no request is in flight. For example, onResume and onServiceConnected
     * may both call this; the second sees mIsGettingSyncState and logs a skip.
     */
    private void tryAndGetSyncState() {
        if (mPrefs.getLastUpdateCount() == -2) {
            return;
        }

        if ((mCloudV2SyncService != null) && StringUtils.isNotEmpty(mPrefs.getClzUserName()) &&
                (mLastSyncStateData == null) && !mIsGettingSyncState) {
            // The untagged progress dialog is kept in a field so mSyncStateCallback can dismiss
            // it.
            if ((getActivity() != null) && !getActivity().isFinishing()) {
                mIsGettingSyncState = true;

                mIndeterminateProgressFragment = IndeterminateProgressFragment.newInstance(null, "Fetching sync state", false, null);
                mIndeterminateProgressFragment.show(getChildFragmentManager(), null);

                CloudV2SyncService.getSyncState(compileSyncParameters(), false, mSyncStateCallback);
            }
        } else {
            Log.d(LOG, "Skip getting sync state.");
        }
    }

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ----- Click Listeners -----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    private SyncButtonOnClickListener mSyncOnClickListener = new SyncButtonOnClickListener() {
        // Recounts local changes right before starting, so the labels begin from current numbers
        // and then count down through the service callbacks.
        @Override
        public void onClick(View view) {
            mNumLocalAddEdit = mDatabase.getDirtyGUIDs().size();
            mNumLocalDelete = mDatabase.getDeletedGUIDs().size();
            updateChangeDeleteLabels();
            mCloudV2SyncService.start(compileSyncParameters());
        }

        @Override
        String getSyncButtonTitle() {
            return "Sync Changes";
        }
    };

    /**
     * Used on a first sync against an empty cloud. It marks every record dirty so the whole local
     * database uploads, and it checks connectivity first because nothing else has.
     */
    private SyncButtonOnClickListener mSyncForDirtyAllOnClickListener = new SyncButtonOnClickListener() {
        @Override
        public void onClick(View view) {
            if (isConnected()) {
                mDatabase.makeAllDirty();
                mNumLocalAddEdit = mDatabase.getDirtyGUIDs().size();
                mNumLocalDelete = mDatabase.getDeletedGUIDs().size();
                updateChangeDeleteLabels();
                mCloudV2SyncService.start(compileSyncParameters());
            } else {
                ThreeButtonDialogFragment.newInstance(null, "Not connected to the internet", "OK", null, null, null).
                        show(getChildFragmentManager(), null);
            }
        }

        @Override
        String getSyncButtonTitle() {
            return "Sync Changes";
        }
    };

    /**
     * Cancels only while the service reports a running sync; the service then reports back through
     * syncServiceDidCancel.
     */
    private SyncButtonOnClickListener mSyncCancelOnClickListener = new SyncButtonOnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCloudV2SyncService.isRunning()) {
                mCloudV2SyncService.cancel(false, null);
            }
        }

        @Override
        String getSyncButtonTitle() {
            return "Cancel Sync";
        }
    };

    /**
     * Inert listener installed whenever the button should do nothing, such as after a sync ends,
     * with the normal title kept.
     */
    private SyncButtonOnClickListener mPlaceholderOnClickListener = new SyncButtonOnClickListener() {
        @Override
        public void onClick(View view) {

        }

        @Override
        String getSyncButtonTitle() {
            return "Sync Changes";
        }
    };

    /**
     * Opens the account dialog with the shared dismiss listener, which refreshes the label and
     * fetches state for the new account.
     */
    private SyncButtonOnClickListener mNoAccountOnClickListener = new SyncButtonOnClickListener() {
        @Override
        public void onClick(View view) {
            AccountDialogFragment fragment = new AccountDialogFragment();
            fragment.setOnDismissListener(mAccountDialogOnDismissListener);
            fragment.show(getChildFragmentManager(), FRAGMENT_TAG_ACCOUNT_DIALOG);
        }

        @Override
        String getSyncButtonTitle() {
            return "Sync Changes";
        }
    };

    /**
     * Positive opens the account dialog with cached state cleared, neutral opens a support page,
     * and negative just closes.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mDifferentAccountClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            pushAccountFragment();
        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    mAppConstants.getCloudV2DifferentAccountSupportURL());
            startActivity(viewIntent);
        }
    };

    /**
     * Confirming the error ends the sync UI and leaves the button disabled and inert.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mLocalErrorEncounteredClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            exitSyncUI();
            mSyncButton.setEnabled(false);
            setOnClickListener(mSyncButton, mPlaceholderOnClickListener);
        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }
    };

    /**
     * Positive re-uploads the whole local database as if this were a new client. Example: local
     * clear count 1, server 2 shows this dialog; after storing 2 and update count 0, the check
     * "localLastUpdateCount > 0 && 1 < 2" no longer matches.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mCloudClearedClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            if (isConnected()) {
                mDatabase.makeAllDirty();

                // pretend we are a new client
                mPrefs.setLastUpdateCount(0);
                // mLastSyncStateData is non-null here because this dialog is shown only from the
                // state callback after it stores the data. Preferences are written before
                // compileSyncParameters so the start request carries the new values.
                mPrefs.setLastClearCount(mLastSyncStateData.getClearCount());

                mNumLocalAddEdit = mDatabase.getDirtyGUIDs().size();
                mNumLocalDelete = mDatabase.getDeletedGUIDs().size();
                updateChangeDeleteLabels();
                mCloudV2SyncService.start(compileSyncParameters());
            } else {
                ThreeButtonDialogFragment.newInstance(null, "Not connected to the internet", "OK", null, null, null).
                        show(getChildFragmentManager(), null);
            }
        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    mAppConstants.getCloudV2ClearDatabaseSupportURL());
            startActivity(viewIntent);
        }
    };

    /**
     * Confirming the cancel ends the sync UI, shows any cover failures, and leaves the button
     * disabled and inert.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mSyncCanceledClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            exitSyncUI();

            if (mFailedCoverTransfers.size() > 0) {
                showCoverErrorReport();
            }

            setOnClickListener(mSyncButton, mPlaceholderOnClickListener);
            mSyncButton.setEnabled(false);
        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }
    };

    /**
     * Unlike the cancel handler, this one leaves the button's enabled state as it was and only
     * swaps in the inert listener.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mSyncErrorClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            exitSyncUI();

            setOnClickListener(mSyncButton, mPlaceholderOnClickListener);

            if (mFailedCoverTransfers.size() > 0) {
                showCoverErrorReport();
            }
        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }
    };

    /**
     * Only the neutral button acts, opening the account dialog.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mNeedAccountClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            pushAccountFragment();
        }
    };

    /**
     * Positive opens a chooser with a prefilled support email about migrating; neutral opens the
     * migration support page.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mSyncTheOldWayClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            final Intent emailIntent = IntentUtils.newEmailIntent(getContext(), mAppConstants, "Cloudv1 Migration.");
            startActivity(Intent.createChooser(emailIntent, "Send E-Mail..."));
        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    mAppConstants.getCloudV2MigrationSupportURL());
            startActivity(viewIntent);
        }
    };

    /**
     * Adapter over mLogList. Rows are disabled so log lines are not selectable, and an item's id
     * is simply its position.
     */
    private BaseAdapter mLogAdapter = new BaseAdapter() {
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        @Override
        public int getCount() {
            return mLogList.size();
        }

        @Override
        public Object getItem(int i) {
            return mLogList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        // A recycled view is cast straight to TextView because this adapter creates only
        // TextViews.
        @Override
        public View getView(int i, View converting, ViewGroup viewGroup) {
            TextView c;
            if (converting != null) {
                c = (TextView)converting;
            } else {
                c = new TextView(getActivity());
            }

            c.setText(mLogList.get(i));
            return c;
        }
    };

    /**
     * Runs after the account dialog closes. The fetch proceeds only if the cached state is null,
     * which pushAccountFragment ensures by clearing it.
     */
    private RoboORMSherlockDialogFragment.OnDismissListener mAccountDialogOnDismissListener = new RoboORMSherlockDialogFragment.OnDismissListener() {
        @Override
        public void dialogDidDismiss(RoboORMSherlockDialogFragment dialogFragment) {
            refreshLoggedInAs();
            tryAndGetSyncState();
        }
    };

    // ---------------------------------------------------------------
    // ---------------------------------------------------------------
    // ----- CallBack Objects ----------------------------------------
    // ---------------------------------------------------------------
    // ---------------------------------------------------------------

    private CloudV2SyncService.SyncStateCallback mSyncStateCallback = new CloudV2SyncService.SyncStateCallback() {
        @Override
        public void callback(CloudV2SyncService.SyncStateData syncStateData, CloudV2SyncService.SyncResponse syncResponse) {
            Log.d(LOG, "Got sync state:");
            mLastSyncStateData = syncStateData;

            mIsGettingSyncState = false;

            // Without a view nothing is drawn or decided; onResume or a later fetch handles the
            // UI.
            if (getView() == null) {
                return;
            }

            if (mIndeterminateProgressFragment != null) {
                mIndeterminateProgressFragment.dismissAllowingStateLoss();
            }

            if (!syncResponse.isError()) {
                int localLastUpdateCount = mPrefs.getLastUpdateCount();
                String localLastSyncedUserID = mPrefs.getLastSyncedUserID();
                int localLastClearCount = mPrefs.getLastClearCount();

                mNumLocalAddEdit = mDatabase.getDirtyGUIDs().size();
                mNumLocalDelete = mDatabase.getDeletedGUIDs().size();
                mNumCloudAddEdit = syncStateData.getUpdates();
                mNumCloudDelete = syncStateData.getDeletes();
                mDatabase.getTotalNumberOfCollectibles();

                // In debug builds the comparison values also appear in the on-screen log; the
                // Log.d calls below always run.
                if(CLZApplication.DEBUG) {addToLog("local last usn: " + localLastUpdateCount);}
                if(CLZApplication.DEBUG) {addToLog("local last synced user name: " + localLastSyncedUserID);}
                if(CLZApplication.DEBUG) {addToLog("local last clear count: " + localLastClearCount);}
                if(CLZApplication.DEBUG) {addToLog("local changes: " + mNumLocalAddEdit);}
                if(CLZApplication.DEBUG) {addToLog("local removals: " + mNumLocalDelete);}
                if(CLZApplication.DEBUG) {addToLog("cloud changes: " + mNumCloudAddEdit);}
                if(CLZApplication.DEBUG) {addToLog("cloud removals: " + mNumCloudDelete);}
                if(CLZApplication.DEBUG) {addToLog("cloud usn: " + syncStateData.getUpdateCount());}
                if(CLZApplication.DEBUG) {addToLog("cloud clear count: " + syncStateData.getClearCount());}
                if(CLZApplication.DEBUG) {addToLog("cloud user name: " + syncStateData.getUserID());}

                Log.d(LOG, "local last usn: " + localLastUpdateCount);
                Log.d(LOG, "local last synced user name: " + localLastSyncedUserID);
                Log.d(LOG, "local last clear count: " + localLastClearCount);
                Log.d(LOG, "local changes: " + mNumLocalAddEdit);
                Log.d(LOG, "local removals: " + mNumLocalDelete);
                Log.d(LOG, "cloud changes: " + mNumCloudAddEdit);
                Log.d(LOG, "cloud removals: " + mNumCloudDelete);
                Log.d(LOG, "cloud usn: " + syncStateData.getUpdateCount());
                Log.d(LOG, "cloud clear count: " + syncStateData.getClearCount());
                Log.d(LOG, "cloud user name: " + syncStateData.getUserID());

                // Computed for every successful response but used only by the all-OK branch.
                boolean enableSyncButton = false;

                // without a previous sync, cloud removals are not counted
                if (localLastUpdateCount <= 0) {
                    mNumCloudDelete = 0;
                }

                // Example: 3 local edits and no other changes sum to 3, so the button is enabled.
                // With no earlier sync and 5 cloud deletes, the deletes were zeroed above, so the
                // sum is 0 and the button stays disabled.
                if ((mNumLocalAddEdit + mNumLocalDelete + mNumCloudAddEdit + mNumCloudDelete) > 0) {
                    enableSyncButton = true;
                }

                // Checked first. Example: last synced user "a", server user "A" match
                // case-insensitively and pass. With "a" against "b" and a server update count of
                // 10, the dialog appears. An empty cloud under a different account falls through
                // to the later branches.
                if (StringUtils.isNotEmpty(localLastSyncedUserID)                                                   // do we have a locally stored user name
                        && !CLZStringUtils.equalsCaseInsensitive(localLastSyncedUserID, syncStateData.getUserID())  // is it the same as the user name on server?
                        && ((syncStateData.getUpdateCount() > 0) || ((mNumCloudDelete + mNumCloudAddEdit) > 0)))    // does cloud have items?
                {
                    Log.d(LOG, "different account popup: last-> " + localLastSyncedUserID + " from server-> " + syncStateData.getUserID());
                    ThreeButtonDialogFragment.newInstance(null, "This database was synced with a different CLZ Account. " +
                            "Log in with the correct account before syncing.",
                            "Change account info", "More info", "OK",
                            mDifferentAccountClickListener).
                            show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_DIFFERENT_ACCOUNT);
                } else if ((localLastUpdateCount == -1) && ((syncStateData.getUpdates() + syncStateData.getDeletes()) == 0)) {
                    Log.d(LOG, "first time sync + clound empty -> dirty all click listener set");
                    setOnClickListener(mSyncButton, mSyncForDirtyAllOnClickListener);
                    setSyncButtonEnabled(true);
                    updateChangeDeleteLabels();
                } else if ((localLastUpdateCount == -1) && ((syncStateData.getUpdates() + syncStateData.getDeletes()) > 0)) {
                    Log.d(LOG, "first time sync + clound non empty -> sync the old way");
                    ThreeButtonDialogFragment.newInstance(
                            "Cloud V2", "The last time this device was synced with Cloud v1. Contact support to migrate to Cloud v2",
                            "Contact support", "More info", "OK", mSyncTheOldWayClickListener).show(getChildFragmentManager(), FRAGMANT_TAG_DIALOG_SYNC_THE_OLD_WAY);
                    updateChangeDeleteLabels();
                } else if ((localLastUpdateCount > 0) && (localLastClearCount < syncStateData.getClearCount())) {
                    Log.d(LOG, "cloud collection reset: last-> " + localLastClearCount + " from server-> " + syncStateData.getClearCount());
                    ThreeButtonDialogFragment.newInstance(null,
                            "You cleared your collection in CLZ Cloud. You can upload this database or start with a new one. " +
                                    "Upload this database?", "Upload this database", "More info", "Cancel", mCloudClearedClickListener).
                            show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_CLOUD_CLEARED);
                } else {
                    Log.d(LOG, "All OK");

                    updateChangeDeleteLabels();

                    setSyncButtonEnabled(enableSyncButton);
                    setOnClickListener(mSyncButton, mSyncOnClickListener);

                    if (mShouldSyncImmediately) {
                        mSyncOnClickListener.onClick(mSyncButton);
                    }
                }

                // The hint depends on the button's state after the branch above, which may be a
                // state set earlier when a dialog branch did not touch it.
                if (mSyncButton.isEnabled()) {
                    addToLog("Tap “Sync Changes” to start processing the changes");
                }
            } else if (!getChildFragmentManager().isStateSaved()) {
                // A login failure offers the login button via mInvalidLoginOnClickListener; any
                // other error just shows the response message.
                if (syncResponse.getSyncResponseCode() == CloudV2SyncService.SyncResponseCode.INVALID_LOGIN) {
                    ThreeButtonDialogFragment.newInstance("Unable to get sync state",
                            "Cloud login failed, please check your login details.", "Log in", "Cancel", null, mInvalidLoginOnClickListener).
                            show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_INVALID_LOGIN);
                } else {
                    ThreeButtonDialogFragment.newInstance("Unable to get sync state",
                            syncResponse.getResponseMessage(), "OK", null, null, null).
                            show(getChildFragmentManager(), null);
                }
            }
        }
    };

    /**
     * Null until onServiceConnected and after onServiceDisconnected; public entry points check it
     * before use.
     */
    private CloudV2SyncService mCloudV2SyncService;
    private Intent mCloudV2SyncServiceIntent;

    /**
     * Receives progress and per-item events from the service while a sync runs.
     */
    private CloudV2SyncService.SyncServiceListener mSyncServiceListener = new CloudV2SyncService.SyncServiceListener() {
        @Override
        public void syncServiceWillSync(CloudV2SyncService service) {
            // A new sync clears the previous log, shows progress, and turns the button into an
            // enabled cancel button.
            Log.d(LOG, "syncServiceWillSync");
            mLogList.clear();
            mLogAdapter.notifyDataSetChanged();

            enterSyncUI();
            setSyncButtonEnabled(true);
            setOnClickListener(mSyncButton, mSyncCancelOnClickListener);
        }

        @Override
        public void syncServiceDidSync(CloudV2SyncService service) {
            Log.d(LOG, "syncServiceDidSync");
            // Fills the bar on completion whatever the last reported progress was.
            mProgressBar.setProgress(mProgressBar.getMax());

            if (mIapHelper != null) {
                // The license check runs asynchronously. Its result increments the successful-sync
                // counter only when the license has purchases and only once per fragment instance.
                mIapHelper.checkLicense(false, new IapHelper.CheckLicenseListener() {

                    @Override
                    public void onLicenseChecked(License license) {
                        if (!mDidIncreaseSuccessfulSyncSessions && license.hasPurchases()) {
                            mPrefs.incrementNumberOfSuccessfulSyncSessions();
                            mDidIncreaseSuccessfulSyncSessions = true;
                        }
                    }
                });
            }

            // Reports the change flag to the host before the UI is reset.
            updateActivityResult();

            exitSyncUI();

            // All pending counts drop to zero after success, and the labels are redrawn.
            mNumCloudAddEdit = 0;
            mNumCloudDelete = 0;
            mNumLocalAddEdit = 0;
            mNumLocalDelete = 0;

            updateChangeDeleteLabels();

            // The button becomes inert and disabled until another path installs a listener.
            setOnClickListener(mSyncButton, mPlaceholderOnClickListener);
            setSyncButtonEnabled(false);

            if (mFailedCoverTransfers.size() > 0) {
                showCoverErrorReport();
            }

            addToLog(" ");
            addToLog("***");
            addToLog("Sync with CLZ Cloud completed.");
            addToLog("***");
            addToLog(" ");
        }

        @Override
        public void syncServiceDidCancel(CloudV2SyncService service) {
            Log.d(LOG, "syncServiceDidCancel");

            // The same saved-state guard as for the state dialogs; the activity result is reported
            // either way.
            if (!getChildFragmentManager().isStateSaved()) {
                ThreeButtonDialogFragment.newInstance("Sync Canceled", "Sync has been canceled",
                        "OK", null, null, mSyncCanceledClickListener).
                        show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_SYNC_CANCELED);
            }

            updateActivityResult();
        }

        @Override
        public void syncServiceDidUpdateProgress(CloudV2SyncService service, String status, int itemCount, int totalCount) {
            // The maximum is set before the progress because ProgressBar clamps progress to the
            // current maximum. Example: with an old maximum of 10, setting progress 30 first would
            // clamp to 10 before the maximum became 50.
            mProgressBar.setMax(totalCount);
            mProgressBar.setProgress(itemCount);
        }

        @Override
        public void syncServiceDidStopWithError(CloudV2SyncService service, CloudV2SyncService.SyncResponse errorResponse) {
            Log.d(LOG, "syncServiceDidStopWithError: " + errorResponse.getResponseMessage());

            if (!getChildFragmentManager().isStateSaved()) {
                ThreeButtonDialogFragment.newInstance("Local Sync Error", errorResponse.getResponseMessage(),
                        "OK", null, null, mSyncErrorClickListener).
                        show(getChildFragmentManager(), FRAGMENT_TAG_DIALOG_SYNC_ERROR);
            }

            updateActivityResult();
        }

        @Override
        public void didAddLocal(CloudV2SyncService service, Collectible collectible) {
            // Each local add lowers the cloud add/edit count; stopping at zero keeps the label
            // from going negative.
            if (mNumCloudAddEdit > 0) {
                mNumCloudAddEdit--;
            }

            updateChangeDeleteLabels();

            addToLog("Local DB - Added: '" + collectible.getSyncLogTitle() + "'");
            mHasSyncChanges = true;
        }

        @Override
        public void didUpdateLocal(CloudV2SyncService service, Collectible collectible) {
            if (mNumCloudAddEdit > 0) {
                mNumCloudAddEdit--;
            }

            updateChangeDeleteLabels();

            addToLog("Local DB - Updated: '" + collectible.getSyncLogTitle() + "'");
            mHasSyncChanges = true;
        }

        // A null title skips the log line but still counts the removal and marks changes.
        @Override
        public void didDeleteLocal(CloudV2SyncService service, String titleOfRemovedItem) {
            if (mNumCloudDelete > 0) {
                mNumCloudDelete--;
            }

            updateChangeDeleteLabels();

            if (titleOfRemovedItem != null) {
                addToLog("Local DB - Removed: '" + titleOfRemovedItem + "'");
            }
            mHasSyncChanges = true;
        }

        // A resolved conflict counts against cloud edits but, unlike adds, updates and deletes,
        // does not set mHasSyncChanges.
        @Override
        public void didEncounterConflict(CloudV2SyncService service, Collectible collectible) {
            if (mNumCloudAddEdit > 0) {
                mNumCloudAddEdit--;
            }

            updateChangeDeleteLabels();

            addToLog("Local DB - Conflict resolved: '" + collectible.getSyncLogTitle() + "'");
        }

        // An upload lowers the local add/edit count, the mirror of didAddLocal.
        @Override
        public void didAddRemote(CloudV2SyncService service, Collectible collectible) {
            if (mNumLocalAddEdit > 0) {
                mNumLocalAddEdit--;
            }

            updateChangeDeleteLabels();

            addToLog("CLZ Cloud - Updated: '" + collectible.getSyncLogTitle() + "'");
        }

        @Override
        public void didDeleteRemote(CloudV2SyncService service, String titleOfRemovedItem) {
            if (mNumLocalDelete > 0) {
                mNumLocalDelete--;
            }

            updateChangeDeleteLabels();

            // The remote-removal log line is skipped for both null and empty titles.
            if (!TextUtils.isEmpty(titleOfRemovedItem)) {
                addToLog("CLZ Cloud - Removed: '" + titleOfRemovedItem + "'");
            }
        }

        @Override
        public void didUploadCover(CloudV2SyncService service, Collectible collectible) {
            addToLog("CLZ Cloud - Cover uploaded for '" + collectible.getSyncLogTitle() + "'");
        }

        // The failure is recorded for the end-of-sync cover report and also logged.
        @Override
        public void didFailOnUploadingCover(CloudV2SyncService service, String errorMessage, Collectible collectible) {
            addToFailedCoverTransfers("Failed to upload cover for: " + collectible.getSyncLogTitle());
            addToLog("CLZ Cloud - Upload cover failed: '" + collectible.getSyncLogTitle() + "' - " + errorMessage);
        }

        @Override
        public void additionalLog(CloudV2SyncService service, String text) {
            addToLog(text);
        }

        @Override
        public void syncServiceDidStopWithDBLimitError(CloudV2SyncService service) {
            // The dialog is shown from a runnable posted to the button, through the parent
            // fragment manager rather than the child one. reset() then clears the cached state and
            // the log, so the next state request is not skipped.
            exitSyncUI();

            mSyncButton.post(new Runnable() {
                @Override
                public void run() {
                    ThreeButtonDialogFragment.newInstance("Error", "Database limit error").show(getFragmentManager());
                    setOnClickListener(mSyncButton, mPlaceholderOnClickListener);
                    reset();
                }
            });
        }
    };

    /**
     * The only place the button listener changes. It sets the click action, the matching title
     * (empty for null) and the retained field that onViewCreated reapplies.
     */
    private void setOnClickListener(Button button, SyncButtonOnClickListener onClickListener)
    {
        button.setOnClickListener(onClickListener);
        if(onClickListener != null) {
            button.setText(onClickListener.getSyncButtonTitle());
        }
        else {
            button.setText("");
        }

        mButtonOnClickListener = onClickListener;
    }

    /**
     * Fetches server state and, on success, stores its update count, time, clear count and user id
     * as the local "last synced" values. A later state check then finds a matching user and clear
     * count. Errors are ignored and no UI changes.
     */
    public void didMakeTransition() {
        CloudV2SyncService.getSyncState(compileSyncParameters(), false, new CloudV2SyncService.SyncStateCallback() {
            @Override
            public void callback(CloudV2SyncService.SyncStateData syncStateData, CloudV2SyncService.SyncResponse syncResponse) {
                if (!syncResponse.isError()) {
                    mPrefs.setLastUpdateCount(syncStateData.getUpdateCount());
                    mPrefs.setLastSyncDate(syncStateData.getTime());
                    mPrefs.setLastClearCount(syncStateData.getClearCount());
                    mPrefs.setLastSyncedUserID(syncStateData.getUserID());
                }
            }
        });
    }

    /**
     * Also records the value so a recreated view can restore it.
     */
    private void setSyncButtonEnabled(boolean enabled) {
        mButtonEnabled = enabled;

        mSyncButton.setEnabled(mButtonEnabled);
    }

    /**
     * Posted so the scroll runs after the adapter change is processed; an empty log is not
     * scrolled.
     */
    private void scrollDownLog() {
        if (mLogListView != null) {
            mLogListView.post(new Runnable() {
                @Override
                public void run() {
                    if (mLogList.size() > 0) {
                        mLogListView.smoothScrollToPosition(mLogList.size() - 1);
                    }
                }
            });
        }
    }

    /**
     * Positive opens the account dialog with its own dismiss listener, which clears the cached
     * state and refetches. The dialog is shown only while the child fragment manager has not saved
     * state.
     */
    private ThreeButtonDialogFragment.OnButtonClickListener mInvalidLoginOnClickListener = new ThreeButtonDialogFragment.OnButtonClickListener() {
        @Override
        public void onPositiveButtonClicked(ThreeButtonDialogFragment dialogFragment) {
            AccountDialogFragment fragment = new AccountDialogFragment();
            fragment.setOnDismissListener(new RoboORMSherlockDialogFragment.OnDismissListener() {
                @Override
                public void dialogDidDismiss(RoboORMSherlockDialogFragment dialogFragment) {
                    mLastSyncStateData = null;
                    tryAndGetSyncState();
                }
            });

            if (!getChildFragmentManager().isStateSaved()) {
                fragment.show(getChildFragmentManager(), FRAGMENT_TAG_ACCOUNT_DIALOG);
            }
        }

        @Override
        public void onNegativeButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }

        @Override
        public void onNeutralButtonClicked(ThreeButtonDialogFragment dialogFragment) {

        }
    };

    /**
     * Only the request code declared above triggers reset; other results go to the superclass
     * alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE_IAP_ACTIVITY) {
            reset();
        }
    }

    /**
     * Drops the cached state so the next tryAndGetSyncState fetches, and replaces the log with a
     * fresh list that the adapter reads through the field.
     */
    private void reset() {
        mLastSyncStateData = null;
        mLogList = new ArrayList<>();
        mLogAdapter.notifyDataSetChanged();
    }

    /**
     * Sets result code 573 with the change flag as an extra. It is called after completion, cancel
     * and error, so the last call wins.
     */
    private void updateActivityResult() {
        if(getActivity() != null) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("INTENT_RESULT_HAS_SYNC_CHANGES", mHasSyncChanges);
            getActivity().setResult(573, returnIntent);
        }
    }

    /**
     * Reports false while the service is not bound.
     */
    public boolean isRunning() {
        if(mCloudV2SyncService != null) {
            return mCloudV2SyncService.isRunning();
        }
        else {
            return false;
        }
    }

    /**
     * Does nothing while the service is not bound; otherwise it cancels the same way as the cancel
     * button.
     */
    public void cancelSync() {
        if(mCloudV2SyncService != null) {
            mCloudV2SyncService.cancel(false, null);
        }
    }
}
