/*
 * Gives typed access to the name input dialog's views: two TextInputEditTexts and a
 * TextInputLayout. inflate builds the layout and passes its root to bind. bind returns a binding
 * only if all three ids are found; otherwise it throws with the first missing one's name.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvinia.R;

/**
 * Binds the display_name_sort_name_input_dialog_fragment layout. Every field is non-null once bind returns.
 */
@SuppressWarnings("UnusedDeclaration")
public final class DisplayNameSortNameInputDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText displayNameEditText;

  @NonNull
  public final TextInputLayout displayNameInputLayout;

  @NonNull
  public final TextInputEditText sortNameEditText;

  private DisplayNameSortNameInputDialogFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText displayNameEditText, @NonNull TextInputLayout displayNameInputLayout, @NonNull TextInputEditText sortNameEditText) {
    this.rootView = rootView;
    this.displayNameEditText = displayNameEditText;
    this.displayNameInputLayout = displayNameInputLayout;
    this.sortNameEditText = sortNameEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayNameSortNameInputDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, parent-dependent layout attributes are not applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayNameSortNameInputDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params without attaching it; addView follows only if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.display_name_sort_name_input_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayNameSortNameInputDialogFragmentBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so the failure path after it can read the id of the
    // lookup that broke out.
    int id;
    missingId: {
      id = R.id.displayNameEditText;
      // The generic lookup takes its type from the variable, so a view of another class throws
      // ClassCastException here instead of counting as missing.
      TextInputEditText displayNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (displayNameEditText == null) {
        break missingId;
      }

      id = R.id.displayNameInputLayout;
      // Found on its own; bind does not check that this layout is the one around either edit text.
      TextInputLayout displayNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (displayNameInputLayout == null) {
        break missingId;
      }

      id = R.id.sortNameEditText;
      TextInputEditText sortNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (sortNameEditText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws.
      return new DisplayNameSortNameInputDialogFragmentBinding((LinearLayout) rootView, displayNameEditText, displayNameInputLayout, sortNameEditText);
    }
    // Only reached after a break. id holds the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
