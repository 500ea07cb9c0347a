/*
 * Login form for the sync service. It pre-fills the username and password from Prefs, and shows an
 * underlined link that opens the user's online collection page in a browser whenever the username
 * field is non-empty. Tapping the downsync button hides the keyboard and checks for a connected
 * Wi-Fi network. It then records DOWNSYNC as the chosen direction and passes both fields to the
 * OnShouldLoginListener. The chosen direction is saved in instance state, so getSyncDirection
 * still returns it after the fragment is recreated. The listener must be set before the tap, or no
 * login request is made.
 */
package com.renvinia.android.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.ConnectSyncItem.ConnectSyncDirection;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.ConnectResponseParser.ConnectResponse;
import com.renvinia.android.util.FilePathHelper;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

@Deprecated
public class ConnectLoginFragment extends RoboORMSherlockFragment {

  private static final String LOG = ConnectLoginFragment.class.getSimpleName();

  /**
   * Base of the per-user page: the typed username and a trailing slash are appended, so a username
   * "anna" gives this base followed by "anna/".
   */
  private static final String CONNECT_BASE_URL = "https://sync.vendor.example/users/";

  private static final String INSTANCE_STATE_SYNC_DIRECTION = "INSTANCE_STATE_SYNC_DIRECTION";

  /**
   * Implemented by the host to perform the actual login; receives the direction and the raw text
   * of both fields.
   */
  public interface OnShouldLoginListener {
    public void onShouldLogin(ConnectSyncDirection syncDirection, String username, String password);
  }

  public interface OnConnectLoginListener {
    public void onConnectDidLogIn(ConnectResponse response);
  }

  @InjectView(tag = "connect_login_downsyncbutton") private Button mDownsyncButton;
  @InjectView(tag = "connect_login_username_edittext") private EditText mUsernameEditText;
  @InjectView(tag = "connect_login_password_edittext") private EditText mPasswordEditText;
  @InjectView(tag = "connect_view_my_collection_link") private TextView mViewMyCollectionLink;

  @Inject private Prefs mPrefs;
  @Inject private WifiManager mWifiManager;
  @Inject private ConnectivityManager mConnectivityManager;
  @Inject private InputMethodManager mInputMethodManager;
  @Inject private FilePathHelper mFilePathHelper;

  private OnShouldLoginListener mOnShouldLoginListener;
  /**
   * Stays null until the downsync button is tapped or a saved value is restored, so
   * getSyncDirection can return null.
   */
  private ConnectSyncDirection mLastChosenSyncDirection;


  ////////// FRAGMENT LIFECYCLE //////////////////////////////////////////////////

  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    // icicle is null on first creation; on recreation the saved direction is restored, which may
    // itself be null if none was chosen.
    if (icicle != null) {
      mLastChosenSyncDirection = (ConnectSyncDirection) icicle.getSerializable(INSTANCE_STATE_SYNC_DIRECTION);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    final View rootView = inflater.inflate(R.layout.fragment_clzcloud_login, container, false);

    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Fields are filled before the TextWatcher is attached, so pre-filling does not trigger it;
    // the explicit update at the end of this method sets the initial link visibility instead.
    mUsernameEditText.setText(mPrefs.getClzUserName());
    mPasswordEditText.setText(mPrefs.getClzPassword());

    mUsernameEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s) {
        updateViewMyCollectionOnlineLink();
      }
    });

    mViewMyCollectionLink.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Guards against opening the base page with no username when the link is clicked while the
        // field is empty.
        if (getUserName().length() > 0) {
          final String urlString = CONNECT_BASE_URL + getUserName() + "/";

          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse(urlString));
          startActivity(i);
        }
      }
    });

    mDownsyncButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mInputMethodManager.hideSoftInputFromWindow(mDownsyncButton.getWindowToken(), 0);

        // Only Wi-Fi counts here, so a device on mobile data alone gets the "Not Connected"
        // message.
        if (isConnected() == false) {
          CLZSnackBar.showSnackBar(getActivity(), "Not Connected", -1);
        } else {
          // The direction is recorded even if the listener is missing or a field is blank, so
          // getSyncDirection reflects the tap though no login call was made.
          mLastChosenSyncDirection = ConnectSyncDirection.DOWNSYNC;
          // A field that is empty or only whitespace makes the tap a silent no-op.
          if (mOnShouldLoginListener != null && StringUtils.isNotBlank(mUsernameEditText.getText())
              && StringUtils.isNotBlank(mPasswordEditText.getText())) {
            mOnShouldLoginListener.onShouldLogin(ConnectSyncDirection.DOWNSYNC, mUsernameEditText.getText().toString(),
                mPasswordEditText.getText().toString());
          }
        }
      }
    });

    // OR-ing keeps the existing paint flags and only adds the underline.
    mViewMyCollectionLink.setPaintFlags(mViewMyCollectionLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    updateViewMyCollectionOnlineLink();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // A null direction is stored as null and restored as null in onCreate.
    outState.putSerializable(INSTANCE_STATE_SYNC_DIRECTION, mLastChosenSyncDirection);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

  }

  ////////// PUBLIC API //////////////////////////////////////////////////
  public String getUserName() {
    // A null Editable yields an empty string, so callers can check length() directly.
    return mUsernameEditText.getText() != null ? mUsernameEditText.getText().toString() : "";
  }

  public String getPassword() {
    return mPasswordEditText.getText() != null ? mPasswordEditText.getText().toString() : "";
  }

  public ConnectSyncDirection getSyncDirection() {
    return mLastChosenSyncDirection;
  }

  public void setOnShouldLoginListener(OnShouldLoginListener onShouldLoginListener) {
    mOnShouldLoginListener = onShouldLoginListener;
  }

  ////////// PRIVATE API //////////////////////////////////////////////////
  private boolean isConnected() {
    boolean isConnected = false;

    if (mWifiManager.isWifiEnabled()) {
      NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (networkInfo != null) {
        NetworkInfo.State state = networkInfo.getState();
        switch (state) {
          case CONNECTED:
            isConnected = true;
            break;
          default:
            break;
        }
      }
    }

    return isConnected;
  }

  /**
   * Whitespace-only text counts as non-empty here, so a single space shows the link even though
   * the downsync button would ignore it.
   */
  private void updateViewMyCollectionOnlineLink() {
    if (mUsernameEditText.getText().toString().length() > 0) {
      mViewMyCollectionLink.setVisibility(View.VISIBLE);
    } else {
      mViewMyCollectionLink.setVisibility(View.GONE);
    }
  }
}
