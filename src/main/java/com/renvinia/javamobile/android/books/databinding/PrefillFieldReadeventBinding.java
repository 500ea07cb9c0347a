/*
 * Wraps the prefill_field_readevent layout, whose LinearLayout root holds a field container, a
 * title text view and a TabLayout. inflate builds the tree and delegates to bind, which resolves
 * the three views by ID in a fixed order and throws on the first one that is absent.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;
import com.google.android.material.tabs.TabLayout;

public final class PrefillFieldReadeventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fieldContainer;

  @NonNull
  public final TextView fieldTitleTextView;

  /**
   * Comes from the Material Components library, unlike the platform widgets beside it.
   */
  @NonNull
  public final TabLayout tabLayout;

  private PrefillFieldReadeventBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fieldContainer, @NonNull TextView fieldTitleTextView,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.fieldContainer = fieldContainer;
    this.fieldTitleTextView = fieldTitleTextView;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefillFieldReadeventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrefillFieldReadeventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to supply layout params. Attaching happens separately below, so
    // the returned view is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.prefill_field_readevent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefillFieldReadeventBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block to the error path, with id still set to
    // the view just searched for.
    missingId: {
      id = R.id.fieldContainer;
      LinearLayout fieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldContainer == null) {
        break missingId;
      }

      id = R.id.fieldTitleTextView;
      TextView fieldTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (fieldTitleTextView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so a layout with another root type fails here with
      // ClassCastException.
      return new PrefillFieldReadeventBinding((LinearLayout) rootView, fieldContainer,
          fieldTitleTextView, tabLayout);
    }
    // getResourceName turns the int ID into a readable name of the form package:id/name, for
    // example package:id/tabLayout when only the tab layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
