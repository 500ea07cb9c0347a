/*
 * Runs the cloud login screen: it fills the username and password fields from saved preferences,
 * and a tap on the down-sync or up-sync button starts a login through a bound login service. A
 * successful login saves the credentials and parses the response file at the path given by the
 * file path helper. A non-error response then hands the chosen sync direction to a bound XML
 * reader service, which works out the changes. Sync items found go to the hosting activity through
 * the listener interface. Both services are started and bound in onCreate and unbound in
 * onDestroy, the direction survives recreation through the saved instance state, and one progress
 * dialog covers every step, with its cancel cancelling both services.
 */
package com.renvinia.android.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.ConnectSyncItem;
import com.renvinia.android.activity.CloudLoginActivity;
import com.renvinia.android.database.Database;
import com.renvinia.android.service.BackgroundRoboService;
import com.renvinia.android.service.ConnectLoginService;
import com.renvinia.android.service.ConnectXMLReaderService;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.ConnectResponseParser;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

/**
 * Each step of the login chain calls back into this fragment through these interfaces: the
 * dialog's cancel, the login result, the parsed response and the finished XML read.
 */
public class CLZCloudFragment extends RoboORMSherlockFragment implements OldProgressDialogFragment.OnCancelListener,
        ConnectLoginService.ConnectLoginServiceCallback,
        ConnectXMLReaderService.OnConnectXMLReaderListener,
        ConnectResponseParser.OnConnectResponseParseListener {
  private final static String LOG = CLZCloudFragment.class.getSimpleName();

  /**
   * The view-my-collection link is built as this base, then the typed username, a slash and the
   * app string from the app constants.
   */
  private static final String CONNECT_USERS_BASE_URL = "https://collections.example/";

  /**
   * Fragment manager tags, so dialogs restored after recreation can be found again in onCreate.
   */
  private static final String FRAGMENT_PROGRESS = "FRAGMENT_PROGRESS";
  private static final String FRAGMENT_NO_CHANGES = "FRAGMENT_NO_CHANGES";

  private static final String INSTANCE_STATE_SYNC_DIRECTION = "INSTANCE_STATE_SYNC_DIRECTION";

  private OldProgressDialogFragment mLoginProgressDialogFragment;
  private AlertDialogFragment mNoChangesAlertDialogFragment;

  private Intent mConnectLoginServiceIntent;
  private Intent mConnectXMLReaderServiceIntent;
  private ConnectLoginService mConnectLoginService;
  private ConnectXMLReaderService mConnectXMLReaderService;
  /**
   * Set by the last sync tap and restored from the saved state; it is null until either happens.
   * It is passed to the login service, the XML reader and the listener.
   */
  private ConnectSyncItem.ConnectSyncDirection mConnectSyncDirection;

  /**
   * Called on the host activity only when the XML reader succeeds with at least one sync item.
   */
  public interface CLZCloudFragmentListener {
    void onLoginComplete(CLZCloudFragment connectFragment,
        List<ConnectSyncItem> connectSyncItemList,
        ConnectSyncItem.ConnectSyncDirection connectSyncDirection);
  }

  private CLZCloudFragmentListener mCLZCloudFragmentListener;

  @Override
  public void onProgressFragmentCancel(OldProgressDialogFragment progressFragment) {
    Log.d(LOG, "CANCEL");

    if (mConnectLoginService != null) {
      mConnectLoginService.cancel();
    }
    if (mConnectXMLReaderService != null) {
      mConnectXMLReaderService.cancel();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The host activity must implement the listener, or this cast throws ClassCastException on
    // attach.
    mCLZCloudFragmentListener = (CLZCloudFragmentListener)activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so that a result arriving after detach does not reach the old activity;
    // onConnectXMLReaderDidFinish checks for null.
    mCLZCloudFragmentListener = null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(R.layout.fragment_clzcloud_login, container, false);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The intents are kept so the same ones can start, bind and later stop each service.
    mConnectLoginServiceIntent = new Intent(getActivity(), ConnectLoginService.class);
    mConnectXMLReaderServiceIntent = new Intent(getActivity(), ConnectXMLReaderService.class);

    // re-capture fragments
    mLoginProgressDialogFragment = (OldProgressDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_PROGRESS);
    // A dialog restored by the fragment manager gets this instance as its cancel listener again,
    // so a cancel still reaches the services bound here.
    if (mLoginProgressDialogFragment != null) {
      mLoginProgressDialogFragment.setOnCancelListener(this);
    }
    mNoChangesAlertDialogFragment = (AlertDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_NO_CHANGES);

    // Each service is started as well as bound, so it keeps running after unbinding until
    // stopService. This lets work carry on across a rotation, and the new instance binds to it
    // again here.
    if (mConnectLoginService == null) {
      getActivity().startService(mConnectLoginServiceIntent);
      getActivity().bindService(mConnectLoginServiceIntent, mConnectLoginServiceConnection, Service.BIND_AUTO_CREATE);
    }
    if (mConnectXMLReaderService == null) {
      getActivity().startService(mConnectXMLReaderServiceIntent);
      getActivity().bindService(mConnectXMLReaderServiceIntent, mConnectXMLReaderServiceConnection, Service.BIND_AUTO_CREATE);
    }

    // determine sync direction to continue process after screen rotation/being destroyed
    if (savedInstanceState != null) {
      // getSerializable gives null when the key was never written, which leaves the direction
      // unset.
      mConnectSyncDirection = (ConnectSyncItem.ConnectSyncDirection) savedInstanceState.getSerializable(INSTANCE_STATE_SYNC_DIRECTION);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The direction may be null here if no sync button was tapped yet.
    outState.putSerializable(INSTANCE_STATE_SYNC_DIRECTION, mConnectSyncDirection);
  }

  /**
   * These views are filled in by view injection, matched on the tag attribute of views in the
   * inflated layout.
   */
  @InjectView(tag = "connect_login_username_edittext") private EditText mUsernameEditText;
  @InjectView(tag = "connect_login_password_edittext") private EditText mPasswordEditText;

  @InjectView(tag = "connect_view_my_collection_link") private TextView mViewMyCollectionLink;

  @InjectView(tag = "connect_login_donthave") private LinearLayout mDontHaveLayout;
  @InjectView(tag = "connect_login_accountfree") private TextView mAccountIsFreeTextView;
  @InjectView(tag = "connect_login_create_account") private Button mCreateAccountButton;

  @InjectView(tag = "connect_login_downsyncbutton") private ImageButton mDownsyncButton;
  @InjectView(tag = "connect_login_upsyncbutton") private ImageButton mUpSyncButton;

  @Inject private ConnectivityManager mConnectivityManager;
  @Inject private Database mDatabase;
  @Inject private Prefs mPrefs;
  @Inject private InputMethodManager mInputMethodManager;
  @Inject private FilePathHelper mFilePathHelper;
  @Inject private AppConstants mAppConstants;
  @SuppressWarnings("unused")@Inject private Injector mInjector;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Pre-filled from preferences, which onConnectLogin updates after each successful login.
    mUsernameEditText.setText(mPrefs.getClzUserName());
    mPasswordEditText.setText(mPrefs.getClzPassword());

    mUsernameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Keeps the link visibility in step with the username field on every edit.
        updateViewMyCollectionOnlineLink();
      }
    });

    mViewMyCollectionLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With an empty username nothing opens. For user alice the link is the base followed by
        // alice, a slash and the app string.
        if (getUserName().length() > 0) {
          String urlString = CONNECT_USERS_BASE_URL + getUserName() + "/" + mAppConstants.getConnectAppString();

          Intent openConnectURLIntent = new Intent(Intent.ACTION_VIEW);
          openConnectURLIntent.setData(Uri.parse(urlString));
          startActivity(openConnectURLIntent);
        }
      }
    });

    mDownsyncButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Both fields must be non-empty, or the tap does nothing. The network check comes before
        // the progress dialog, so no dialog is left open while offline.
        if (!StringUtils.isEmpty(getUserName()) && !StringUtils.isEmpty(getPassword())) {
          mInputMethodManager.hideSoftInputFromWindow(mDownsyncButton.getWindowToken(), 0);

          if (!isConnected()) {
            CLZSnackBar.showSnackBar(getActivity(), "Not Connected", -1);
          }else {
            showLoginProgressDialog("Log in", "In progress...");

            // The direction is stored before the login starts, because the later callbacks read it
            // from this field and not from the service.
            mConnectSyncDirection = ConnectSyncItem.ConnectSyncDirection.DOWNSYNC;

            if (mConnectLoginService != null) {
              mConnectLoginService.startLogin(getUserName(), getPassword(), mConnectSyncDirection);
            }
          }
        }
      }
    });

    mUpSyncButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!StringUtils.isEmpty(getUserName()) && !StringUtils.isEmpty(getPassword())) {
          mInputMethodManager.hideSoftInputFromWindow(mDownsyncButton.getWindowToken(), 0);

          if (!isConnected()) {
            CLZSnackBar.showSnackBar(getActivity(), "Not Connected", -1);
          }else {
            showLoginProgressDialog("Log in", "In progress...");

            // Same flow as down-sync, with the direction set to up-sync.
            mConnectSyncDirection = ConnectSyncItem.ConnectSyncDirection.UPSYNC;

            if (mConnectLoginService != null) {
              mConnectLoginService.startLogin(getUserName(), getPassword(), mConnectSyncDirection);
            }
          }
        }
      }
    });

    mCreateAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // start activity to create new account
        Intent cloudLoginIntent = new Intent(getActivity(), CloudLoginActivity.class);
        startActivity(cloudLoginIntent);
      }
    });

    // ORing in the underline flag keeps whatever paint flags the text view already has.
    mViewMyCollectionLink.setPaintFlags(mViewMyCollectionLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    updateViewMyCollectionOnlineLink();

    // if clz user name is set hide the "don't have connect" links.
    if (StringUtils.isNotEmpty(mPrefs.getClzUserName())) {
      mViewMyCollectionLink.setVisibility(View.VISIBLE);

      mDontHaveLayout.setVisibility(View.GONE);
      mAccountIsFreeTextView.setVisibility(View.GONE);
    }else {
      mViewMyCollectionLink.setVisibility(View.GONE);

      mDontHaveLayout.setVisibility(View.VISIBLE);
      mAccountIsFreeTextView.setVisibility(View.VISIBLE);
    }
  }

  private void showLoginProgressDialog(String prompt, String message) {
    // One dialog is created and reused across logins; a dialog recaptured in onCreate is reused in
    // the same way. Passing this makes the fragment its cancel listener.
    if (mLoginProgressDialogFragment == null) {
      mLoginProgressDialogFragment = OldProgressDialogFragment.newInstance(prompt, message, 0, true, false, this);
    }

    mLoginProgressDialogFragment.show(getActivity().getSupportFragmentManager(), FRAGMENT_PROGRESS);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Callbacks are cleared before unbinding, so a service that is still running cannot call into
    // a destroyed fragment. Each service is stopped only when the activity is finishing; on
    // rotation it keeps running.
    if (mConnectLoginService != null) {
      mConnectLoginService.setConnectLoginServiceCallback(null);
    }
    getActivity().unbindService(mConnectLoginServiceConnection);

    if (getActivity().isFinishing()) {
      getActivity().stopService(mConnectLoginServiceIntent);
    }
    if (mConnectXMLReaderService != null) {
      mConnectXMLReaderService.setOnConnectXMLReaderListener(null);
    }
    getActivity().unbindService(mConnectXMLReaderServiceConnection);

    if (getActivity().isFinishing()) {
      getActivity().stopService(mConnectXMLReaderServiceIntent);
    }
  }

  /**
   * Gives an empty string when the field has no text, so callers can test the length without a
   * null check.
   */
  public String getUserName() {
    return (mUsernameEditText.getText() != null ? mUsernameEditText.getText().toString() : "");
  }

  public String getPassword() {
    return (mPasswordEditText.getText() != null ? mPasswordEditText.getText().toString() : "");
  }

  private ServiceConnection mConnectLoginServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // Until this runs the login service field stays null, so sync taps show the dialog but
      // cannot start a login.
      mConnectLoginService = ((ConnectLoginService.ConnectLoginServiceBinder)iBinder).getService();
      mConnectLoginService.setConnectLoginServiceCallback(CLZCloudFragment.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      mConnectLoginService.setConnectLoginServiceCallback(null);
      mConnectLoginService = null;
    }
  };

  private ServiceConnection mConnectXMLReaderServiceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // This binder hands back a generic background service, so it is cast to the XML reader type.
      mConnectXMLReaderService = (ConnectXMLReaderService)((BackgroundRoboService.BackgroundServiceBinder)iBinder).getService();
      mConnectXMLReaderService.setOnConnectXMLReaderListener(CLZCloudFragment.this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      mConnectXMLReaderService.setOnConnectXMLReaderListener(null);
      mConnectXMLReaderService = null;
    }
  };

  /**
   * Returns true if either Wi-Fi or mobile data is connected. getNetworkInfo can return null on a
   * device without that network type, hence the null checks.
   */
  private boolean isConnected() {
    boolean connected = false;

    NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo mobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) { connected = true; }
    if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) { connected = true; }

    return connected;
  }

  private void updateViewMyCollectionOnlineLink() {
    if (mUsernameEditText.getText().toString().length() > 0) {
      mViewMyCollectionLink.setVisibility(View.VISIBLE);
    }else {
      mViewMyCollectionLink.setVisibility(View.GONE);
    }
  }

  @Override
  public void onConnectResponseParseComplete(ConnectResponseParser connectResponseParser, ConnectResponseParser.ConnectResponse connectResponse) {
    Log.d(LOG, "ConnectResponse: " + connectResponse.getMessage());

    // On success the progress dialog stays open while the XML reader runs; it is dismissed in
    // onConnectXMLReaderDidFinish. On an error the dialog is dismissed here and the response
    // message is shown.
    if (!connectResponse.isError()) {
      if (mConnectXMLReaderService != null) {
        // The direction must be set before startBackgroundAction, because the reader works from
        // the direction it holds.
        mConnectXMLReaderService.setConnectSyncDirection(mConnectSyncDirection);
        mConnectXMLReaderService.startBackgroundAction();
      }

    }else {
      mLoginProgressDialogFragment.dismissAllowingStateLoss();

      CLZSnackBar.showSnackBar(getActivity(), connectResponse.getMessage(), 0);
    }
  }

  @Override
  public void onConnectLogin(boolean success) {
    // The result is handled only while the login service is bound and has not been cancelled
    // through the progress dialog; otherwise it is just logged.
    if (mConnectLoginService != null && (mConnectLoginService == null || !mConnectLoginService.isCancelled())) {
      if (success) {
        // Credentials are saved only after a successful login, so the next view creation pre-fills
        // working values.
        mPrefs.setClzUserName(getUserName());
        mPrefs.setClzPassword(getPassword());

        ConnectResponseParser connectResponseParser = new ConnectResponseParser();
        // The same dialog stays open and shows the parsing step. The result comes back through
        // onConnectResponseParseComplete.
        mLoginProgressDialogFragment.setMessage("Determining changes...");
        connectResponseParser.startParsing(new File(mFilePathHelper.getConnectResponseFilePath()), this);

      }else {
        // On a failed login the chain ends here: the dialog closes and a single-button error
        // dialog is shown.
        mLoginProgressDialogFragment.dismissAllowingStateLoss();

        ThreeButtonDialogFragment threeButtonDialogFragment
            = ThreeButtonDialogFragment.newInstance(null, "Username/password incorrect", "OK", null, null, null);
        threeButtonDialogFragment.show(getActivity().getSupportFragmentManager(), null);
      }
    }else {
      Log.d(LOG, "On connect login: cancelled");
    }
  }

  @Override
  public void onConnectXMLReaderDidFinish(ConnectXMLReaderService.ReturnCode returnCode, List<ConnectSyncItem> connectSyncItems) {
    // Dismissed first for every return code, so no outcome leaves the progress dialog open.
    mLoginProgressDialogFragment.dismissAllowingStateLoss();

    if (returnCode == ConnectXMLReaderService.ReturnCode.SUCCESS) {
      // Success with items hands them and the stored direction to the host. Success with an empty
      // list shows a "No changes found" dialog and does not call the listener.
      if (connectSyncItems.size() > 0) {
        if (mCLZCloudFragmentListener != null) {
          mCLZCloudFragmentListener.onLoginComplete(this, connectSyncItems, mConnectSyncDirection);
        }
      } else {
        ThreeButtonDialogFragment threeButtonDialogFragment
            = ThreeButtonDialogFragment.newInstance(null, "No changes found", "OK", null, null, null);
        threeButtonDialogFragment.show(getActivity().getSupportFragmentManager(), null);
      }
    } else if (returnCode == ConnectXMLReaderService.ReturnCode.FAILED) {
      ThreeButtonDialogFragment threeButtonDialogFragment
          = ThreeButtonDialogFragment.newInstance(null, "XML Error", "OK", null, null, null);
      threeButtonDialogFragment.show(getActivity().getSupportFragmentManager(), null);
    } else if (returnCode == ConnectXMLReaderService.ReturnCode.CANCELLED) {
      // nothing to do
    }
  }

}
