/*
 * Binds the views of the piem layout to typed fields: inflate builds the view tree from the layout
 * resource, optionally adds it to a parent, and hands the root to bind. bind looks up five
 * required descendants by ID and stores them with the root in one immutable instance. A missing
 * ID, or a root that is not a FrameLayout, makes bind throw, so a partly filled binding is never
 * returned.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class PiemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton addReadEventButton;

  @NonNull
  public final LinearLayout addReadEventContainer;

  @NonNull
  public final LinearLayout fieldContainer;

  @NonNull
  public final TextView fieldTitleTextView;

  @NonNull
  public final AppCompatButton removeReadEventButton;

  private PiemBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton addReadEventButton, @NonNull LinearLayout addReadEventContainer,
      @NonNull LinearLayout fieldContainer, @NonNull TextView fieldTitleTextView,
      @NonNull AppCompatButton removeReadEventButton) {
    this.rootView = rootView;
    this.addReadEventButton = addReadEventButton;
    this.addReadEventContainer = addReadEventContainer;
    this.fieldContainer = fieldContainer;
    this.fieldTitleTextView = fieldTitleTextView;
    this.removeReadEventButton = removeReadEventButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PiemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PiemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the parent's layout params apply to the
    // root, and makes inflate return the layout's own root rather than parent. When attachToParent
    // is true, parent must be non-null because the next step calls addView on it.
    View root = inflater.inflate(R.layout.piem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PiemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a break leaves the block it still names the view that
    // was not found.
    missingId: {
      id = R.id.addReadEventButton;
      AppCompatButton addReadEventButton = ViewBindings.findChildViewById(rootView, id);
      if (addReadEventButton == null) {
        break missingId;
      }

      id = R.id.addReadEventContainer;
      LinearLayout addReadEventContainer = ViewBindings.findChildViewById(rootView, id);
      if (addReadEventContainer == null) {
        break missingId;
      }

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

      id = R.id.removeReadEventButton;
      AppCompatButton removeReadEventButton = ViewBindings.findChildViewById(rootView, id);
      if (removeReadEventButton == null) {
        break missingId;
      }

      return new PiemBinding((FrameLayout) rootView, addReadEventButton, addReadEventContainer,
          fieldContainer, fieldTitleTextView, removeReadEventButton);
    }
    // For example, if removeReadEventButton is the only missing view, the first four lookups pass
    // and id holds R.id.removeReadEventButton. getResourceName then turns it into a name of the
    // form package:id/removeReadEventButton for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
