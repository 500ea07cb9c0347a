/*
 * Binds a sortable pick-list row: a LinearLayout with a check-box image, delete button, sort-name
 * text and two text views, without the core-id image of the coreperson row. inflate loads its
 * layout, and bind finds the five children in order, returning a binding only when all are found.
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

public final class ManagepicklistsListitemSortBinding {
    public final ImageView checkBoxImageView;
    public final ImageButton deleteButton;
    private final LinearLayout rootView;
    public final TextView sortname;
    public final TextView text1;
    public final TextView text2;

    private ManagepicklistsListitemSortBinding(LinearLayout rootView, ImageView checkBoxImageView, ImageButton deleteButton, TextView sortname, TextView text1, TextView text2) {
        this.rootView = rootView;
        this.checkBoxImageView = checkBoxImageView;
        this.deleteButton = deleteButton;
        this.sortname = sortname;
        this.text1 = text1;
        this.text2 = text2;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    public static ManagepicklistsListitemSortBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ManagepicklistsListitemSortBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot false lets viewGroup supply layout params; the row is attached only when z
        // is true, so that case needs viewGroup non-null.
        View inflate = layoutInflater.inflate(R.layout.managepicklists_listitem_sort, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ManagepicklistsListitemSortBinding bind(View view) {
        int id;
        // Order is check box, delete button, sortname, text1, text2; e.g. a layout missing only
        // text2 passes four lookups and reports text2.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.checkBoxImageView);
        if (imageView != null) {
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.deleteButton);
            if (imageButton != null) {
                TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.sortname);
                if (textView != null) {
                    // Framework ids are used for text1 and text2, so the layout must name them in
                    // the android namespace.
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, android.R.id.text1);
                    if (textView2 != null) {
                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, android.R.id.text2);
                        if (textView3 != null) {
                            // The LinearLayout cast comes last, so a wrong root type surfaces as
                            // ClassCastException only after every child exists.
                            return new ManagepicklistsListitemSortBinding((LinearLayout) view, imageView, imageButton, textView, textView2, textView3);
                        }
                        id = android.R.id.text2;
                    } else {
                        id = android.R.id.text1;
                    }
                } else {
                    id = R.id.sortname;
                }
            } else {
                id = R.id.deleteButton;
            }
        } else {
            id = R.id.checkBoxImageView;
        }
        // The message gives the resource name of the first missing id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
