/*
 * Binds the dropdown row of the toolbar spinner: a LinearLayout holding a check image, a status
 * view, an icon and a CheckedTextView. inflate creates the layout and hands it to bind, which
 * looks up each child by id and builds the binding only when all four exist.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

public final class MainToolbarSpinnerDropdownItemBinding {
    public final ImageView checkedImageView;
    public final View collectionStatusView;
    public final ImageView icon;
    private final LinearLayout rootView;
    public final CheckedTextView text1;

    private MainToolbarSpinnerDropdownItemBinding(LinearLayout rootView, ImageView checkedImageView, View collectionStatusView, ImageView icon, CheckedTextView text1) {
        this.rootView = rootView;
        this.checkedImageView = checkedImageView;
        this.collectionStatusView = collectionStatusView;
        this.icon = icon;
        this.text1 = text1;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    public static MainToolbarSpinnerDropdownItemBinding inflate(LayoutInflater layoutInflater) {
        // The one-argument form inflates with no parent and never attaches.
        return inflate(layoutInflater, null, false);
    }

    public static MainToolbarSpinnerDropdownItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.main_toolbar_spinner_dropdown_item, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static MainToolbarSpinnerDropdownItemBinding bind(View view) {
        // Holds the id of the first child found missing, used only for the exception message.
        int id;
        // Lookups run in a fixed order and stop at the first miss, so a row missing both
        // collectionStatusView and icon reports only collectionStatusView.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.checkedImageView);
        if (imageView != null) {
            View findChildViewById = ViewBindings.findChildViewById(view, R.id.collectionStatusView);
            if (findChildViewById != null) {
                // icon and text1 use framework ids, so the layout must declare them with
                // android-namespaced ids rather than app ids.
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, android.R.id.icon);
                if (imageView2 != null) {
                    CheckedTextView checkedTextView = (CheckedTextView) ViewBindings.findChildViewById(view, android.R.id.text1);
                    if (checkedTextView != null) {
                        // The root is cast to LinearLayout only after every child is found.
                        return new MainToolbarSpinnerDropdownItemBinding((LinearLayout) view, imageView, findChildViewById, imageView2, checkedTextView);
                    }
                    id = android.R.id.text1;
                } else {
                    id = android.R.id.icon;
                }
            } else {
                id = R.id.collectionStatusView;
            }
        } else {
            id = R.id.checkedImageView;
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
