/*
 * Wraps the toolbar spinner layout, whose root is a single CheckedTextView exposed both as text1
 * and as the root. Both inflate overloads end in bind, which checks for null and casts.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.renvinia.R;

public final class MainToolbarSpinnerBinding {
    private final CheckedTextView rootView;
    public final CheckedTextView text1;

    private MainToolbarSpinnerBinding(CheckedTextView rootView, CheckedTextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public CheckedTextView getRoot_2() {
        return this.rootView;
    }

    public static MainToolbarSpinnerBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MainToolbarSpinnerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The parent is used only for layout params here; the view joins viewGroup only when z is
        // true, which then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.main_toolbar_spinner, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static MainToolbarSpinnerBinding bind(View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other type fails this cast with ClassCastException.
        CheckedTextView checkedTextView = (CheckedTextView) view;
        return new MainToolbarSpinnerBinding(checkedTextView, checkedTextView);
    }
}
