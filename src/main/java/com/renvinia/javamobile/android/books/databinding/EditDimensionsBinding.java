/*
 * View binding for the edit_dimensions layout: it finds the dimension label, the input field and
 * the title label by id and exposes them as fields. inflate adds the layout's views into the given
 * parent and binds with that parent as root, while bind works on any view whose subtree already
 * holds the three ids.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class EditDimensionsBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView dimensionTextView;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView titleTextView;

  private EditDimensionsBinding(@NonNull View rootView, @NonNull TextView dimensionTextView,
      @NonNull EditText editText, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.dimensionTextView = dimensionTextView;
    this.editText = editText;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EditDimensionsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit check fails fast with "parent" even when a caller ignores the @NonNull hint.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.edit_dimensions, parent);
    return bind(parent);
  }

  @NonNull
  public static EditDimensionsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id on the first view not found
    // and the message below names it; a binding is returned only when all three are found.
    missingId: {
      id = R.id.dimensionTextView;
      TextView dimensionTextView = ViewBindings.findChildViewById(rootView, id);
      if (dimensionTextView == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new EditDimensionsBinding(rootView, dimensionTextView, editText, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
