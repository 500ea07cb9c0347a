package com.renvinia.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the account login screen. The account sign-in service is not available in this
 * build, so the screen only says that the user is not signed in; the "email" argument, when given,
 * is shown with it.
 */
public class LoginFragment extends RoboORMSherlockFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        TextView textView = new TextView(inflater.getContext());
        String email = getArguments() != null ? getArguments().getString("email") : null;
        textView.setText(email == null ? "Signing in is not available. You are not signed in."
                : "Signing in as " + email + " is not available. You are not signed in.");
        return textView;
    }
}
