/*
 * Wraps the inflated onboarding empty-database layout, whose root is itself a TextView, so callers
 * get that same view through both the field and getRoot_2. Every inflate path ends in bind, which
 * rejects null and casts the root.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvinia.R;

public final class MainOnboardingEmptyDatabaseTextviewBinding {
    /**
     * Same object as onboardingEmptyDatabase; getRoot returns it widened to View.
     */
    private final TextView rootView;
    public final TextView onboardingEmptyDatabase;

    private MainOnboardingEmptyDatabaseTextviewBinding(TextView rootView, TextView onboardingEmptyDatabase) {
        this.rootView = rootView;
        this.onboardingEmptyDatabase = onboardingEmptyDatabase;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public TextView getRoot_2() {
        return this.rootView;
    }

    public static MainOnboardingEmptyDatabaseTextviewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MainOnboardingEmptyDatabaseTextviewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Passing the parent with attachToRoot false lets it supply layout params without
        // attaching; attaching happens below only when z is true, so z true with a null viewGroup
        // throws.
        View inflate = layoutInflater.inflate(R.layout.main_onboarding_empty_database_textview, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static MainOnboardingEmptyDatabaseTextviewBinding bind(View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        TextView textView = (TextView) view;
        return new MainOnboardingEmptyDatabaseTextviewBinding(textView, textView);
    }
}
