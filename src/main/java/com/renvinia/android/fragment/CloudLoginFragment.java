/*
 * Shows a login form for a cloud account plus a sign-up box, and hands all network work to a
 * headless ConnectUtilWorkFragment that reports back through the ConnectUtilListener callbacks.
 * The work fragment is looked up by tag in the activity's fragment manager, or created and added
 * there, so one instance is reused whenever this view is rebuilt. This fragment registers as its
 * listener when the view is built and unregisters when the view is torn down. Username and
 * password are loaded from Prefs on first creation and written back both after a successful login
 * and whenever the view is destroyed; login outcomes go to an optional CloudLoginFragmentListener.
 */
package com.renvinia.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.ConnectSubscriptionInfo;
import com.renvinia.android.util.CLZSnackBar;
import com.renvinia.android.util.ConnectivityTester;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.workfragment.ConnectUtilWorkFragment;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

public class CloudLoginFragment extends RoboORMSherlockFragment implements ConnectUtilWorkFragment.ConnectUtilListener {

    private static final String LOG = CloudLoginFragment.class.getSimpleName();

    /**
     * Tag under which the work fragment is registered in the activity's fragment manager; it is
     * the only key used to find an existing instance again.
     */
    private static final String FRAGMENT_TAG_CONNECTUTIL = "FRAGMENT_TAG_CONNECTUTIL";

    /**
     * Set only at the end of onViewCreated, so it is null until then; the button handlers read it
     * only on clicks, which come after it is set.
     */
    private ConnectUtilWorkFragment mConnectUtilWorkFragment;

    @Inject
    private AppConstants mAppConstants;
    @InjectView(tag = "cloud_login_username")
    private EditText mUsernameEditText;
    @InjectView(tag = "cloud_login_password")
    private EditText mPasswordEditText;
    @InjectView(tag = "cloud_login_headtext")
    private TextView mHeadTextView;
    @InjectView(tag = "cloud_login_forgot_password")
    private TextView mForgotPasswordTextView;
    @InjectView(tag = "cloud_login_signup_box")
    private EditText mSignUpEditText;
    @InjectView(tag = "cloud_login_termsofuse")
    private TextView mTermsOfUseTextView;
    @InjectView(tag = "cloud_login_button")
    private Button mLoginButton;
    @InjectView(tag = "cloud_login_signup_button")
    private Button mSignUpButton;

    @Inject
    private Prefs mPrefs;
    @Inject
    private Injector mInjector;
    @Inject
    private ConnectivityTester mConnectivityTester;
    @Inject
    private InputMethodManager mInputMethodManager;

    @Override
    public void onDestroyView() {
        // Detaching the listener keeps callbacks that arrive after this point from touching views
        // that no longer exist.
        if (mConnectUtilWorkFragment != null) {
            mConnectUtilWorkFragment.setConnectUtilListener(null);
        }

        // Whatever is in the fields at teardown is kept, even if it was never used to log in, so
        // the next view starts from the same text.
        mPrefs.setClzUserName(getUserName());
        mPrefs.setClzPassword(getPassword());
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_cloud_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prefs fill the fields only on first creation; on a recreated view the saved values are
        // not applied again over the fields.
        if (savedInstanceState == null) {
            mUsernameEditText.setText(mPrefs.getClzUserName());
            mPasswordEditText.setText(mPrefs.getClzPassword());
        }

        // The typeface is set to the default font and the password transformation then masks the
        // typed characters.
        mPasswordEditText.setTypeface(Typeface.DEFAULT);
        mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

        mHeadTextView.setText("To use the Add " + mAppConstants.getCollectibleNamePlural() + " and Acme Cloud syncing features you need to log in with your Acme Account:");
        mForgotPasswordTextView.setText(Html.fromHtml("<a href=\"https://account.acme.example/password\">Forgot password</a>"));
        mForgotPasswordTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mTermsOfUseTextView.setText(Html.fromHtml("<a href=\"https://connect.acme.example/eula\">Terms of Use</a> and the <a href=\"https://connect.acme.example/privacy\">Privacy Statement</a>"));
        mTermsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline clicks only show a message. Online clicks need a non-empty username and
                // password; the getters return null when the text is null, and
                // StringUtils.isNotEmpty treats that as empty, so nothing is sent.
                if (!mConnectivityTester.isConnected()) {
                    CLZSnackBar.showSnackBar(getActivity(), "Not connected", -1);
                } else if (StringUtils.isNotEmpty(getUserName()) && StringUtils.isNotEmpty(getPassword())) {
                    // A subscription-info fetch with these credentials serves as the login; the
                    // result comes back through onRequestSubScriptionInfo.
                    mConnectUtilWorkFragment.performSubscriptionInfoFetch(getUserName(),getPassword());
                    mInputMethodManager.hideSoftInputFromWindow(mLoginButton.getWindowToken(), 0);
                }
            }
        });

        mSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mConnectivityTester.isConnected()) {
                    CLZSnackBar.showSnackBar(getActivity(), "Not connected", -1);
                } else if (StringUtils.isNotEmpty(getSignUpAddress())) {
                    // Sign-up needs only the address; its outcome arrives in onSignUp.
                    mConnectUtilWorkFragment.performSignUp(getSignUpAddress());
                    mInputMethodManager.hideSoftInputFromWindow(mSignUpButton.getWindowToken(), 0);
                }
            }
        });

        // Reusing the instance found by tag lets a request already running in the work fragment
        // report to this new view.
        mConnectUtilWorkFragment = (ConnectUtilWorkFragment)getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONNECTUTIL);
        if (mConnectUtilWorkFragment == null) {
            mConnectUtilWorkFragment = mInjector.getInstance(ConnectUtilWorkFragment.class);
            // The add is committed asynchronously, but the listener below is set on the instance
            // at once, so it does not wait for the transaction.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(mConnectUtilWorkFragment, FRAGMENT_TAG_CONNECTUTIL)
                    .commit();
        }
        mConnectUtilWorkFragment.setConnectUtilListener(this);
    }

    private String getUserName() {
        // Returns null rather than an empty string when the field has no text object; callers test
        // with StringUtils, which accepts null.
        return (mUsernameEditText.getText() != null) ? mUsernameEditText.getText().toString() : null;
    }

    private String getPassword() {
        return (mPasswordEditText.getText() != null) ? mPasswordEditText.getText().toString() : null;
    }

    private String getSignUpAddress() {
        return (mSignUpEditText.getText() != null) ? mSignUpEditText.getText().toString() : null;
    }

    /* ConnectUtilListener callbacks */
    @Override
    public void onSignUp(ConnectUtilWorkFragment sender, int status, String message, boolean error) {
        // On success a confirmation dialog is shown; on failure the message from the work fragment
        // is shown as is.
        if (error == false) {
            ThreeButtonDialogFragment dialog = ThreeButtonDialogFragment.newInstance("Thank you!", "Your login details have been sent to your e-mail address.", "OK", null, null, null);
            dialog.show(getActivity().getSupportFragmentManager(), "dialogje");

        } else {
            CLZSnackBar.showSnackBar(getActivity(), message, 0);
        }
    }

    @Override
    public void onActivateTrial(ConnectUtilWorkFragment sender, int status, String message, boolean error) {
        // The message is shown whether or not the request succeeded.
        CLZSnackBar.showSnackBar(getActivity(), message, 0);
    }

    @Override
    public void onRequestSubScriptionInfo(ConnectUtilWorkFragment sender, int status, String message, boolean error, List<ConnectSubscriptionInfo> siList) {
        // Credentials are saved only after the server accepted them, then the optional listener is
        // told of success or failure.
        if (error == false) {
            CLZSnackBar.showSnackBar(getActivity(), "Login Successful", 0);
            mPrefs.setClzUserName(getUserName());
            mPrefs.setClzPassword(getPassword());

            if (getCloudLoginFragmentListener() != null) {
                getCloudLoginFragmentListener().cloudLoginFragmentDidLogin(this);
            }
        } else {
            CLZSnackBar.showSnackBar(getActivity(), message, 0);
            if (getCloudLoginFragmentListener() != null) {
                getCloudLoginFragmentListener().cloudLoginFragmentDidFail(this);
            }
        }
    }

    /**
     * Listener
     */
    private CloudLoginFragmentListener mCloudLoginFragmentListener;
    /**
     * May return null when no listener was set; every caller here checks for null before calling
     * it.
     */
    public CloudLoginFragmentListener getCloudLoginFragmentListener() {
        return mCloudLoginFragmentListener;
    }

    public void setCloudLoginFragmentListener(CloudLoginFragmentListener listener) {
        mCloudLoginFragmentListener = listener;
    }

    /**
     * Implemented by whoever hosts this fragment to learn whether a login attempt succeeded or
     * failed.
     */
    public interface CloudLoginFragmentListener {
        void cloudLoginFragmentDidLogin(CloudLoginFragment sender);
        void cloudLoginFragmentDidFail(CloudLoginFragment sender);
    }
}
