/*
 * Wraps the toolbar spinner list item, whose layout root is one ImageView exposed both as icon and
 * as the root. inflate builds it from the layout, and bind null-checks and casts it.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvinia.R;

public final class MainToolbarSpinnerListItemBinding {
    public final ImageView icon;
    private final ImageView rootView;

    private MainToolbarSpinnerListItemBinding(ImageView rootView, ImageView icon) {
        this.rootView = rootView;
        this.icon = icon;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public ImageView getRoot_2() {
        return this.rootView;
    }

    public static MainToolbarSpinnerListItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MainToolbarSpinnerListItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot stays false so the parent only shapes layout params; z decides attachment
        // below and then requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.main_toolbar_spinner_list_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static MainToolbarSpinnerListItemBinding bind(View view) {
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // Any root that is not an ImageView raises ClassCastException here.
        ImageView imageView = (ImageView) view;
        return new MainToolbarSpinnerListItemBinding(imageView, imageView);
    }
}
