/*
 * Builds a login dialog in code and checks the entered credentials through CLZAccountUtils. On
 * success it saves them, marks the license password valid and notifies the listener before
 * dismissing. The view fields are set in onCreateDialog and read by login and showError, which
 * return early while the fields are null. The positive button's handler is attached only once the
 * dialog is shown.
 */
package com.renvinia.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.renvinia.android.AppConstants;
import com.renvinia.android.CLZApplication;
import com.renvinia.android.activity.SignUpActivity;
import com.renvinia.android.util.CLZAccountUtils;
import com.renvinia.android.util.CLZResponse;
import com.renvinia.android.util.ContextUtils;
import com.renvinia.android.util.LoginResponse;
import com.renvinia.android.util.Prefs;
import com.renvinia.android.util.XMLQueryBuilder;

/**
 * Login dialog for the user's account. On a successful login the user name and password are
 * stored in prefs, the license's password is marked valid, the listener is told and the dialog
 * closes. A failed login shows the server's message and keeps the dialog open.
 */
public class AccountDialogFragment extends RoboORMSherlockDialogFragment {

    /**
     * Callers implement whichever form they need; the LoginResponse form passes on to the
     * CLZResponse form, which passes on to accountDidLogin.
     */
    public interface AccountDialogFragmentListener {
        /**
         * Casts to CLZResponse so the other overload is picked instead of recursing into this one.
         * A listener that overrides neither form ends up in accountDidLogin.
         */
        default void didLoginSuccessfully(AccountDialogFragment fragment, LoginResponse response) {
            didLoginSuccessfully(fragment, (CLZResponse) response);
        }

        default void didLoginSuccessfully(AccountDialogFragment fragment, CLZResponse response) {
            accountDidLogin(fragment);
        }

        default void accountDidLogin(AccountDialogFragment fragment) {
        }
    }

    @Nullable private AccountDialogFragmentListener mListener;
    /**
     * Read only when the dialog is built, so it must be set before onCreateDialog runs.
     */
    private boolean mSkipSignUp = false;

    @Nullable private EditText mUsernameEditText;
    @Nullable private EditText mPasswordEditText;
    @Nullable private TextView mErrorTextView;

    public void setAccountDialogFragmentListener(@Nullable AccountDialogFragmentListener listener) {
        mListener = listener;
    }

    public boolean getSkipSignUp() {
        return mSkipSignUp;
    }

    public void setSkipSignUp(boolean skipSignUp) {
        mSkipSignUp = skipSignUp;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Prefs prefs = CLZApplication.getInstance().getPrefs();

        // 20dp is converted to pixels for the current screen density. The top padding is half of
        // it and the bottom padding is none.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        mUsernameEditText = new EditText(requireContext());
        mUsernameEditText.setHint("Username");
        mUsernameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The stored user name is filled in only on first creation, not when the dialog is
        // recreated from saved state.
        if (savedInstanceState == null) {
            mUsernameEditText.setText(prefs.getClzUserName());
        }
        layout.addView(mUsernameEditText);

        mPasswordEditText = new EditText(requireContext());
        mPasswordEditText.setHint("Password");
        // The password is never prefilled, even when one is stored in prefs.
        mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(mPasswordEditText);

        mErrorTextView = new TextView(requireContext());
        mErrorTextView.setVisibility(View.GONE);
        layout.addView(mErrorTextView);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle("Log in")
                .setView(layout)
                .setPositiveButton("Log in", null)
                .setNegativeButton("Cancel", null);
        if (!mSkipSignUp) {
            // Pressing the neutral button closes the dialog as well as opening sign-up.
            builder.setNeutralButton("Sign up", (d, which) -> startActivity(new Intent(requireContext(), SignUpActivity.class)));
        }
        AlertDialog dialog = builder.create();

        // The positive button is wired after showing, so a failed login does not close the dialog.
        dialog.setOnShowListener(d -> {
            // getButton gives a button only after the dialog is shown, which is why this runs in
            // the show listener.
            Button loginButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            loginButton.setOnClickListener(v -> login());
        });
        return dialog;
    }

    private void login() {
        if (mUsernameEditText == null || mPasswordEditText == null) return;

        // Only the user name is trimmed; spaces in the password are kept as typed.
        final String username = mUsernameEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showError("Enter your username and password.");
            return;
        }

        final CLZApplication application = CLZApplication.getInstance();
        AppConstants appConstants = application.getAppConstants();
        // Bundles the fixed app id, the app name from AppConstants, the credentials and the
        // three-part version string for the login request.
        XMLQueryBuilder.XMLQueryBuilderVars vars = new XMLQueryBuilder.XMLQueryBuilderVars("renvinia", appConstants.getConnectUtilAppName(), username, password, ContextUtils.threeNumberAppVersionString(requireContext()));

        CLZAccountUtils.INSTANCE.login(requireContext(), vars, true, new CLZAccountUtils.OnLoginListenerImpl() {
            @Override
            public void didLogin(@NonNull LoginResponse response) {
                // A reply that arrives after the fragment is detached is dropped, so nothing is
                // stored and the listener is not told.
                if (!isAdded()) return;

                if (response.isError()) {
                    String message = response.getResponseMessage();
                    // A server error with no message still shows a generic text, and the dialog
                    // stays open for another try.
                    showError(TextUtils.isEmpty(message) ? "Login failed." : message);
                    return;
                }

                // The saved user name is the trimmed one, matching what was sent.
                Prefs prefs = application.getPrefs();
                prefs.setClzUserName(username);
                prefs.setClzPassword(password);
                application.getIapHelper().getLicense().setPasswordValid(true);

                if (mListener != null) {
                    // response is a LoginResponse, so the first overload runs and passes down the
                    // chain unless the listener overrides it.
                    mListener.didLoginSuccessfully(AccountDialogFragment.this, response);
                }
                // Allows state loss because the reply may come after the host has saved its state,
                // where a plain dismiss would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    private void showError(String message) {
        if (mErrorTextView == null) return;
        mErrorTextView.setText(message);
        mErrorTextView.setVisibility(View.VISIBLE);
    }
}
