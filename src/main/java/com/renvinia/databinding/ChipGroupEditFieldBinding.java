/*
 * Binds the chip group field layout by adding its views straight into the given parent and then
 * binding that parent. As a result, getRoot returns the parent and the lookups search all of it.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.google.android.material.chip.ChipGroup;

/**
 * Binding for R.layout.chip_group_edit_field, a merge layout: its views are added to the given
 * parent, which is then the binding's root.
 */
public final class ChipGroupEditFieldBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final TextView fieldTitleTextView;

  private ChipGroupEditFieldBinding(@NonNull View rootView, @NonNull ChipGroup chipGroup,
      @NonNull TextView fieldTitleTextView) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.fieldTitleTextView = fieldTitleTextView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChipGroupEditFieldBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not checked at run time, so a null parent is rejected here before the inflater
    // sees it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to the parent, so calling it twice on the same parent adds
    // the views twice.
    inflater.inflate(R.layout.chip_group_edit_field, parent);
    return bind(parent);
  }

  @NonNull
  public static ChipGroupEditFieldBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.chipGroup;
      ChipGroup chipGroup = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.fieldTitleTextView;
      TextView fieldTitleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (fieldTitleTextView == null) {
        break missingId;
      }

      // rootView is kept as a plain View, since the parent may be any ViewGroup.
      return new ChipGroupEditFieldBinding(rootView, chipGroup, fieldTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
