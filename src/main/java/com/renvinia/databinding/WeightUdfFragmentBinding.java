/*
 * Ties the weight_udf_fragment layout to typed view fields. Both inflate overloads build the view
 * tree and pass its root to bind. bind looks up five child views by ID in a fixed order and stops
 * at the first one it cannot find, throwing a NullPointerException. When all five are found, it
 * returns a binding holding them with the root LinearLayout. After construction the fields never
 * change, and callers read them directly.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.renvinia.android.edit.EditUdfDecimalWithSuffixField;
import com.renvinia.android.edit.EditUdfNumericalWithSuffixField;
import com.renvinia.android.manageudf.ChipGroupEditField;

public final class WeightUdfFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroupEditField controlTypeChipGroupEditField;

  @NonNull
  public final EditUdfDecimalWithSuffixField editDecimalField;

  @NonNull
  public final EditUdfNumericalWithSuffixField editNumberField;

  @NonNull
  public final LinearLayout previewContainer;

  @NonNull
  public final ChipGroupEditField storageTypeChipGroupEditField;

  /**
   * Private, so only bind creates instances, after all five lookups have succeeded.
   */
  private WeightUdfFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroupEditField controlTypeChipGroupEditField,
      @NonNull EditUdfDecimalWithSuffixField editDecimalField,
      @NonNull EditUdfNumericalWithSuffixField editNumberField,
      @NonNull LinearLayout previewContainer,
      @NonNull ChipGroupEditField storageTypeChipGroupEditField) {
    this.rootView = rootView;
    this.controlTypeChipGroupEditField = controlTypeChipGroupEditField;
    this.editDecimalField = editDecimalField;
    this.editNumberField = editNumberField;
    this.previewContainer = previewContainer;
    this.storageTypeChipGroupEditField = storageTypeChipGroupEditField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeightUdfFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeightUdfFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because inflate with true would return the parent
    // instead of the layout's own root, and bind needs the layout's root.
    View root = inflater.inflate(R.layout.weight_udf_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeightUdfFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The labeled block lets any failed lookup jump past the return statement to the error path.
    missingId: {
      id = R.id.controlTypeChipGroupEditField;
      ChipGroupEditField controlTypeChipGroupEditField = ViewBindings.findChildViewById(rootView, id);
      if (controlTypeChipGroupEditField == null) {
        break missingId;
      }

      id = R.id.editDecimalField;
      EditUdfDecimalWithSuffixField editDecimalField = ViewBindings.findChildViewById(rootView, id);
      if (editDecimalField == null) {
        break missingId;
      }

      id = R.id.editNumberField;
      EditUdfNumericalWithSuffixField editNumberField = ViewBindings.findChildViewById(rootView, id);
      if (editNumberField == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      LinearLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.storageTypeChipGroupEditField;
      ChipGroupEditField storageTypeChipGroupEditField = ViewBindings.findChildViewById(rootView, id);
      if (storageTypeChipGroupEditField == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout; any other root type
      // throws a ClassCastException here.
      return new WeightUdfFragmentBinding((LinearLayout) rootView, controlTypeChipGroupEditField,
          editDecimalField, editNumberField, previewContainer, storageTypeChipGroupEditField);
    }
    // id still holds the lookup that failed, because each break leaves the block before id is
    // reassigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
