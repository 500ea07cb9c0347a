/*
 * Binds a layout with a FrameLayout root holding a Material TextInputLayout and a
 * TextInputEditText, both required. inflate always creates the view detached, and bind then
 * resolves both children, throwing on the first absent one.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renvinia.R;

/**
 * Binds the text_input_dialog_fragment layout. Every field is non-null once bind returns.
 */
@SuppressWarnings("UnusedDeclaration")
public final class TextInputDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText textInputEditText;

  @NonNull
  public final TextInputLayout textInputLayout;

  private TextInputDialogFragmentBinding(@NonNull FrameLayout rootView, @NonNull TextInputEditText textInputEditText, @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.textInputEditText = textInputEditText;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextInputDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextInputDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the inflated root; addView below attaches it when
    // asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.text_input_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextInputDialogFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The edit text is checked first, so if both views are absent the error names
      // textInputEditText.
      id = R.id.textInputEditText;
      TextInputEditText textInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditText == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      // A view with this ID but another class fails the assignment's cast with ClassCastException
      // rather than being reported missing.
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after both children were found.
      return new TextInputDialogFragmentBinding((FrameLayout) rootView, textInputEditText, textInputLayout);
    }
    // Only reached after a break. id holds the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException carrying the ID's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
