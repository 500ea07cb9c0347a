/*
 * Wraps the help menu layout, keeping only its LinearLayout root with no child views bound. Both
 * inflate forms go through bind, which rejects null and casts the root.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvinia.R;

public final class MenuHelpBinding {
    private final LinearLayout rootView;

    private MenuHelpBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    public static MenuHelpBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MenuHelpBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The root is added to viewGroup only when z is true, which then requires viewGroup
        // non-null.
        View inflate = layoutInflater.inflate(R.layout.menu_help, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static MenuHelpBinding bind(View view) {
        if (view != null) {
            // A root that is not a LinearLayout fails this cast with ClassCastException.
            return new MenuHelpBinding((LinearLayout) view);
        }
        throw new NullPointerException("rootView");
    }
}
