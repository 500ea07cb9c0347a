/*
 * Binds the manage UDF definitions add cell: a FrameLayout with two MaterialButtons, addButton and
 * previewEditScreenButton. Both inflate forms route to bind, which finds each button by id and
 * throws a NullPointerException naming the first one missing.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.google.android.material.button.MaterialButton;

public final class ManageUdfDefinitionsActivityAddCellBinding {
    public final MaterialButton addButton;
    public final MaterialButton previewEditScreenButton;
    private final FrameLayout rootView;

    private ManageUdfDefinitionsActivityAddCellBinding(FrameLayout rootView, MaterialButton addButton, MaterialButton previewEditScreenButton) {
        this.rootView = rootView;
        this.addButton = addButton;
        this.previewEditScreenButton = previewEditScreenButton;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public FrameLayout getRoot_2() {
        return this.rootView;
    }

    public static ManageUdfDefinitionsActivityAddCellBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ManageUdfDefinitionsActivityAddCellBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated against viewGroup without attaching so its layout params apply; added to
        // viewGroup only when z is true, which needs viewGroup non-null.
        View inflate = layoutInflater.inflate(R.layout.manage_udf_definitions_activity_add_cell, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ManageUdfDefinitionsActivityAddCellBinding bind(View view) {
        int id;
        // addButton is checked first, so if both buttons are missing the message names addButton.
        MaterialButton materialButton = (MaterialButton) ViewBindings.findChildViewById(view, R.id.addButton);
        if (materialButton != null) {
            MaterialButton materialButton2 = (MaterialButton) ViewBindings.findChildViewById(view, R.id.previewEditScreenButton);
            if (materialButton2 != null) {
                // The root is cast to FrameLayout only after both buttons are found; another root
                // type throws ClassCastException.
                return new ManageUdfDefinitionsActivityAddCellBinding((FrameLayout) view, materialButton, materialButton2);
            }
            id = R.id.previewEditScreenButton;
        } else {
            id = R.id.addButton;
        }
        // The message carries the full resource name of the id recorded in the branch that failed.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
