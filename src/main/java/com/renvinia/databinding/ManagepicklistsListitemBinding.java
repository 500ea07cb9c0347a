/*
 * Binds a pick-list row: a LinearLayout with a check-box image, a delete button and two text
 * views. inflate loads the row layout and calls bind, which finds the four children by id in order
 * and builds the binding only when all are present.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

public final class ManagepicklistsListitemBinding {
    /**
     * Bound as an ImageView despite its name, so it offers image calls, not CheckBox ones.
     */
    public final ImageView checkBoxImageView;
    public final ImageButton deleteButton;
    private final LinearLayout rootView;
    public final TextView text1;
    public final TextView text2;

    private ManagepicklistsListitemBinding(LinearLayout rootView, ImageView checkBoxImageView, ImageButton deleteButton, TextView text1, TextView text2) {
        this.rootView = rootView;
        this.checkBoxImageView = checkBoxImageView;
        this.deleteButton = deleteButton;
        this.text1 = text1;
        this.text2 = text2;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    public static ManagepicklistsListitemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ManagepicklistsListitemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The parent supplies layout params only; the row joins viewGroup when z is true, which
        // requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.managepicklists_listitem, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ManagepicklistsListitemBinding bind(View view) {
        int id;
        // Checks run check box, delete button, text1, text2; the first null ends the chain, e.g. a
        // row missing text1 and text2 reports text1 only.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.checkBoxImageView);
        if (imageView != null) {
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.deleteButton);
            if (imageButton != null) {
                // text1 and text2 are framework ids, so the layout must use the android-namespaced
                // ids for them.
                TextView textView = (TextView) ViewBindings.findChildViewById(view, android.R.id.text1);
                if (textView != null) {
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, android.R.id.text2);
                    if (textView2 != null) {
                        return new ManagepicklistsListitemBinding((LinearLayout) view, imageView, imageButton, textView, textView2);
                    }
                    id = android.R.id.text2;
                } else {
                    id = android.R.id.text1;
                }
            } else {
                id = R.id.deleteButton;
            }
        } else {
            id = R.id.checkBoxImageView;
        }
        // The thrown message gives the resource name of the recorded id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
