/*
 * Binds a pick-list row variant that adds a core-id image and a sort-name text to the check-box
 * image, delete button and two text views. inflate loads the layout and passes it to bind, which
 * resolves the six children by id in order. All six must exist for a binding to be returned;
 * otherwise the first one missing is named in a NullPointerException.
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

public final class ManagepicklistsListitemCorepersonBinding {
    public final ImageView checkBoxImageView;
    public final ImageView coreIdImageView;
    public final ImageButton deleteButton;
    private final LinearLayout rootView;
    /**
     * Filled from the app id sortname, unlike text1 and text2, which come from framework ids.
     */
    public final TextView sortname;
    public final TextView text1;
    public final TextView text2;

    private ManagepicklistsListitemCorepersonBinding(LinearLayout rootView, ImageView checkBoxImageView, ImageView coreIdImageView, ImageButton deleteButton, TextView sortname, TextView text1, TextView text2) {
        this.rootView = rootView;
        this.checkBoxImageView = checkBoxImageView;
        this.coreIdImageView = coreIdImageView;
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

    public static ManagepicklistsListitemCorepersonBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ManagepicklistsListitemCorepersonBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflated against viewGroup without attaching so layout params apply; added afterwards
        // only if z is true, which then needs viewGroup non-null.
        View inflate = layoutInflater.inflate(R.layout.managepicklists_listitem_coreperson, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ManagepicklistsListitemCorepersonBinding bind(View view) {
        // Records the id of the first missing child for the exception message.
        int id;
        // Order is check box, core id image, delete button, sortname, text1, text2; a row without
        // coreIdImageView fails at the second step and reports it even if later children are also
        // absent.
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.checkBoxImageView);
        if (imageView != null) {
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.coreIdImageView);
            if (imageView2 != null) {
                ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.deleteButton);
                if (imageButton != null) {
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.sortname);
                    if (textView != null) {
                        // text1 and text2 are looked up by android.R ids, so the layout must
                        // declare them in the framework namespace.
                        TextView textView2 = (TextView) ViewBindings.findChildViewById(view, android.R.id.text1);
                        if (textView2 != null) {
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, android.R.id.text2);
                            if (textView3 != null) {
                                // The root is cast to LinearLayout only after all six children are
                                // found.
                                return new ManagepicklistsListitemCorepersonBinding((LinearLayout) view, imageView, imageView2, imageButton, textView, textView2, textView3);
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
                id = R.id.coreIdImageView;
            }
        } else {
            id = R.id.checkBoxImageView;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
