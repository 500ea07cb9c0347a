package com.renvinia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Sign-up screen. The account service is not available in this build, so signing up always fails
 * and the listener is never told of a sign-up; the user can go on to the login screen instead.
 */
public class SignUpFragment extends RoboORMSherlockFragment
{
    private OnSignUpListener mOnSignUpListener;

    public interface OnSignUpListener
    {
        void didSignUp(SignUpFragment signUpFragment);
    }

    /** Posted on the default EventBus when the user already has an account; mEmail may be null. */
    public static class AlreadyHaveEvent
    {
        public final String mEmail;

        public AlreadyHaveEvent(String email)
        {
            mEmail = email;
        }
    }

    public OnSignUpListener getOnSignUpListener()
    {
        return mOnSignUpListener;
    }

    public void setOnSignUpListener(OnSignUpListener listener)
    {
        mOnSignUpListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(inflater.getContext());
        textView.setText("Signing up is not available. You are not signed in.");
        layout.addView(textView);

        Button alreadyHaveButton = new Button(inflater.getContext());
        alreadyHaveButton.setText("I already have an account");
        alreadyHaveButton.setOnClickListener(view -> EventBus.getDefault().post(new AlreadyHaveEvent(null)));
        layout.addView(alreadyHaveButton);
        return layout;
    }
}
