/*
 * Chooses between the sign-up and login screens. With no saved user name it shows SignUpFragment,
 * otherwise LoginFragment, each in root_framelayout under a fixed tag, with the action bar hidden.
 * After recreation the fragments are looked up by tag and the sign-up listener is attached again.
 * A finished sign-up closes the activity. While started, the activity is registered on the default
 * EventBus. An AlreadyHaveEvent swaps in the login screen, prefilled with the event's email when
 * one is given, and puts the swap on the back stack.
 */
package com.renvinia.android.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;

import com.renvinia.R;
import com.renvinia.android.fragment.LoginFragment;
import com.renvinia.android.fragment.SignUpFragment;
import com.renvinia.android.util.Prefs;
import com.google.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class SignUpActivity extends RoboORMSherlockActivity
{
    private static final String FRAGMENT_TAG_SIGNUP = "FRAGMENT_TAG_SIGNUP";
    private static final String FRAGMENT_TAG_LOGIN = "FRAGMENT_TAG_LOGIN";

    private EventBus mBus = EventBus.getDefault();

    private SignUpFragment mSignUpFragment;
    private LoginFragment mLoginFragment;

    @Inject
    private Prefs mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_signup);

        if (savedInstanceState == null) {
            // TextUtils.isEmpty treats a null and an empty user name alike, so both lead to
            // sign-up.
            if (TextUtils.isEmpty(mPrefs.getClzUserName())) {
                mSignUpFragment = new SignUpFragment();
                mSignUpFragment.setOnSignUpListener(mOnSignUpListener);
                getSupportFragmentManager().beginTransaction().add(R.id.root_framelayout, mSignUpFragment, FRAGMENT_TAG_SIGNUP).commit();
            } else {
                mLoginFragment = new LoginFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.root_framelayout, mLoginFragment, FRAGMENT_TAG_LOGIN).commit();
            }
        } else {
            mSignUpFragment = (SignUpFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SIGNUP);
            if (mSignUpFragment != null) {
                // A recreated fragment is a new instance without the listener, so it has to be set
                // again on each recreation.
                mSignUpFragment.setOnSignUpListener(mOnSignUpListener);
            }
            mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN);
        }
    }

    private SignUpFragment.OnSignUpListener mOnSignUpListener = new SignUpFragment.OnSignUpListener()
    {
        @Override
        public void didSignUp(SignUpFragment signUpFragment)
        {
            SignUpActivity.this.finish();
        }
    };

    @Subscribe
    public void onEvent(SignUpFragment.AlreadyHaveEvent event)
    {
        // Reuses the login fragment when one was already shown or restored.
        if (mLoginFragment == null) {
            mLoginFragment = new LoginFragment();
        }

        // The email goes to the fragment under the key "email"; with no email the fragment's
        // arguments are left untouched.
        if (!TextUtils.isEmpty(event.mEmail)) {
            Bundle bundle = new Bundle();
            bundle.putString("email", event.mEmail);
            mLoginFragment.setArguments(bundle);
        }


        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Back then undoes the replace and returns to the sign-up screen.
        fragmentTransaction.addToBackStack(null);
        // The order is enter, exit, pop-enter, pop-exit: the login screen slides in from one side
        // and slides back out on back. It is set before replace so that it applies to that
        // operation.
        fragmentTransaction.setCustomAnimations(
                R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out
        );
        fragmentTransaction.replace(R.id.root_framelayout, mLoginFragment, FRAGMENT_TAG_LOGIN);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so events posted while the activity is
        // stopped do not reach it.
        mBus.register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mBus.unregister(this);
    }
}
