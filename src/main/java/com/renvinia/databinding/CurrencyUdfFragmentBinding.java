/*
 * Gives typed access to the currency field editor screen's views. inflate builds the layout and
 * passes its root to bind. bind finds five required views by id, then creates the currency lookup
 * item itself and puts it in its container. The binding holds that item, not the container.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.renvinia.android.edit.EditLookUpItem;
import com.renvinia.android.edit.EditUdfDecimalWithSuffixField;
import com.renvinia.android.edit.EditUdfNumericalWithSuffixField;
import com.renvinia.android.manageudf.ChipGroupEditField;

/**
 * Binding for R.layout.currency_udf_fragment. EditLookUpItem can't be inflated from a layout, so
 * bind creates the currency field and adds it to editCurrencyFieldContainer.
 */
public final class CurrencyUdfFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroupEditField chipGroup;

  /**
   * Made in code by bind rather than found in the layout; each bind call makes a new one.
   */
  @NonNull
  public final EditLookUpItem editCurrencyField;

  @NonNull
  public final EditUdfDecimalWithSuffixField editDecimalField;

  @NonNull
  public final EditUdfNumericalWithSuffixField editNumericalFieldField;

  @NonNull
  public final LinearLayout previewContainer;

  private CurrencyUdfFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ChipGroupEditField chipGroup, @NonNull EditLookUpItem editCurrencyField,
      @NonNull EditUdfDecimalWithSuffixField editDecimalField,
      @NonNull EditUdfNumericalWithSuffixField editNumericalFieldField,
      @NonNull LinearLayout previewContainer) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.editCurrencyField = editCurrencyField;
    this.editDecimalField = editDecimalField;
    this.editNumericalFieldField = editNumericalFieldField;
    this.previewContainer = previewContainer;
  }

  @NonNull
  public View getRoot() {
    // Returns the same LinearLayout as getRoot_2, typed as View.
    return getRoot_2();
  }

  @NonNull
  public LinearLayout getRoot_2() {
    return rootView;
  }

  @NonNull
  public static CurrencyUdfFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CurrencyUdfFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for its layout params but not attached; bind always runs on the
    // root alone.
    View root = inflater.inflate(R.layout.currency_udf_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CurrencyUdfFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.chipGroup;
      ChipGroupEditField chipGroup = (ChipGroupEditField) ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.editCurrencyFieldContainer;
      // The container is only a holder: the binding does not keep it, and it just receives the
      // lookup item.
      FrameLayout editCurrencyFieldContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (editCurrencyFieldContainer == null) {
        break missingId;
      }

      id = R.id.editDecimalField;
      EditUdfDecimalWithSuffixField editDecimalField = (EditUdfDecimalWithSuffixField) ViewBindings.findChildViewById(rootView, id);
      if (editDecimalField == null) {
        break missingId;
      }

      id = R.id.editNumericalFieldField;
      EditUdfNumericalWithSuffixField editNumericalFieldField = (EditUdfNumericalWithSuffixField) ViewBindings.findChildViewById(rootView, id);
      if (editNumericalFieldField == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      LinearLayout previewContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      // The fragment sets the title and the listener.
      EditLookUpItem editCurrencyField = new EditLookUpItem(rootView.getContext(), "", null);
      // This happens only after all five lookups succeed, so a missing view leaves the container
      // untouched. Binding the same root again adds a second item to the container.
      editCurrencyFieldContainer.addView(editCurrencyField);

      // This throws ClassCastException if the layout root is not a LinearLayout.
      return new CurrencyUdfFragmentBinding((LinearLayout) rootView, chipGroup, editCurrencyField,
          editDecimalField, editNumericalFieldField, previewContainer);
    }
    // id is still the one whose lookup returned null, and the message gives its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
