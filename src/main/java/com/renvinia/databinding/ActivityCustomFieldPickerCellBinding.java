/*
 * Holds typed references to the views of the activity_custom_field_picker_cell layout: a
 * LinearLayout root with a description text, an icon image and a title text. Callers either
 * inflate the layout through an inflate overload, which ends in bind, or call bind on a view tree
 * they already have. bind looks up each child by id and throws when one is absent, so a returned
 * binding has every field set.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

public final class ActivityCustomFieldPickerCellBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind takes it by casting the root rather than by searching
   * for a child.
   */
  @NonNull
  public final LinearLayout coordinatorLayout;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final ImageView iconImageView;

  @NonNull
  public final TextView titleTextView;

  private ActivityCustomFieldPickerCellBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout coordinatorLayout, @NonNull TextView descriptionTextView,
      @NonNull ImageView iconImageView, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.descriptionTextView = descriptionTextView;
    this.iconImageView = iconImageView;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomFieldPickerCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomFieldPickerCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only so it can take layout parameters from it, and it never
    // attaches the view itself. Attaching is done next, so attachToParent true needs a non-null
    // parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_custom_field_picker_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomFieldPickerCellBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view. Lookups run in
    // the order written, so when several views are absent only the first is reported:
    // descriptionTextView, then iconImageView, then titleTextView.
    missingId: {
      // A root that is not a LinearLayout throws ClassCastException here, before any id lookup
      // runs.
      LinearLayout coordinatorLayout = (LinearLayout) rootView;

      id = R.id.descriptionTextView;
      TextView descriptionTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      ImageView iconImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new ActivityCustomFieldPickerCellBinding((LinearLayout) rootView, coordinatorLayout,
          descriptionTextView, iconImageView, titleTextView);
    }
    // getResourceName gives the full resource name, so a missing title is reported in the form
    // package:id/titleTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
