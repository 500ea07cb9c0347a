/*
 * Binds one row of the UDF definitions list: a LinearLayout holding title, detail and count text
 * views, an icon, a drag indicator and a remove button. inflate creates the row from its layout
 * and passes it to bind, which resolves the six children by id in turn. A binding is returned only
 * when all six exist; otherwise a NullPointerException names the first one absent.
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

public final class ManageUdfDefinitionsActivityCellBinding {
    public final TextView detailTextView;
    public final ImageView dragIndicatorImageView;
    public final ImageView iconImageView;
    public final TextView numCollectiblesTextView;
    public final ImageButton removeButton;
    private final LinearLayout rootView;
    public final TextView titleTextView;

    private ManageUdfDefinitionsActivityCellBinding(LinearLayout rootView, TextView detailTextView, ImageView dragIndicatorImageView, ImageView iconImageView, TextView numCollectiblesTextView, ImageButton removeButton, TextView titleTextView) {
        this.rootView = rootView;
        this.detailTextView = detailTextView;
        this.dragIndicatorImageView = dragIndicatorImageView;
        this.iconImageView = iconImageView;
        this.numCollectiblesTextView = numCollectiblesTextView;
        this.removeButton = removeButton;
        this.titleTextView = titleTextView;
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }

    /**
     * No parent is given, so the row is neither attached nor given parent layout params.
     */
    public static ManageUdfDefinitionsActivityCellBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ManageUdfDefinitionsActivityCellBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is false here; when z is true the row is added afterwards, so z true with a
        // null viewGroup throws.
        View inflate = layoutInflater.inflate(R.layout.manage_udf_definitions_activity_cell, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static ManageUdfDefinitionsActivityCellBinding bind(View view) {
        // Set in the else branch of whichever lookup fails, then used for the message.
        int id;
        // Order is detail, drag indicator, icon, count, remove, title; e.g. a row lacking only
        // removeButton passes four checks, fails at the fifth and reports removeButton.
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.detailTextView);
        if (textView != null) {
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.dragIndicatorImageView);
            if (imageView != null) {
                ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, R.id.iconImageView);
                if (imageView2 != null) {
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.numCollectiblesTextView);
                    if (textView2 != null) {
                        // A view with this id that is not an ImageButton makes the cast throw
                        // ClassCastException rather than reaching the missing-view message.
                        ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, R.id.removeButton);
                        if (imageButton != null) {
                            TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.titleTextView);
                            if (textView3 != null) {
                                // The root is cast to LinearLayout last, so a wrong root type
                                // shows up only once all six children exist.
                                return new ManageUdfDefinitionsActivityCellBinding((LinearLayout) view, textView, imageView, imageView2, textView2, imageButton, textView3);
                            }
                            id = R.id.titleTextView;
                        } else {
                            id = R.id.removeButton;
                        }
                    } else {
                        id = R.id.numCollectiblesTextView;
                    }
                } else {
                    id = R.id.iconImageView;
                }
            } else {
                id = R.id.dragIndicatorImageView;
            }
        } else {
            id = R.id.detailTextView;
        }
        // getResourceName turns the stored numeric id into a readable resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
