/*
 * View binding for the edit_duration layout, holding the hours field, the minutes field and the
 * title label found by id. inflate adds the layout's views into the parent and binds against that
 * parent, so the parent itself is what getRoot returns; bind can also be called on a view that
 * already holds these ids.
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

public final class EditDurationBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final EditText hoursEditText;

  @NonNull
  public final EditText minutesEditText;

  @NonNull
  public final TextView titleTextView;

  private EditDurationBinding(@NonNull View rootView, @NonNull EditText hoursEditText,
      @NonNull EditText minutesEditText, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.hoursEditText = hoursEditText;
    this.minutesEditText = minutesEditText;
    this.titleTextView = titleTextView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EditDurationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent and no attach flag attaches the new views to parent, which is why
    // bind searches parent rather than a separately returned view.
    inflater.inflate(R.layout.edit_duration, parent);
    return bind(parent);
  }

  @NonNull
  public static EditDurationBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order hours, minutes, title; the first missing one ends the block, and
    // getResourceName turns its id into the error message.
    missingId: {
      id = R.id.hoursEditText;
      EditText hoursEditText = ViewBindings.findChildViewById(rootView, id);
      if (hoursEditText == null) {
        break missingId;
      }

      id = R.id.minutesEditText;
      EditText minutesEditText = ViewBindings.findChildViewById(rootView, id);
      if (minutesEditText == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new EditDurationBinding(rootView, hoursEditText, minutesEditText,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
