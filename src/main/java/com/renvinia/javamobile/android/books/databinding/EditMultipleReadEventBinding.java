/*
 * Binds the edit_multiple_read_event layout, a FrameLayout tree with four named child views: a
 * button, a LinearLayout, a nested FrameLayout and a title TextView. Both inflate overloads lead
 * into bind, which finds the four views by id in order and builds the binding only if all are
 * present. Otherwise it throws NullPointerException naming the missing id. The fields are final,
 * so each binding serves one inflated tree.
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

public final class EditMultipleReadEventBinding implements ViewBinding {
  /**
   * The top FrameLayout of the tree, exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton addReadEventButton;

  @NonNull
  public final LinearLayout noReadEventsYetContainer;

  /**
   * A FrameLayout looked up by its own id beneath the root, separate from the root FrameLayout.
   */
  @NonNull
  public final FrameLayout readEventCellContainer;

  @NonNull
  public final TextView titleTextView;

  private EditMultipleReadEventBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton addReadEventButton,
      @NonNull LinearLayout noReadEventsYetContainer,
      @NonNull FrameLayout readEventCellContainer, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.addReadEventButton = addReadEventButton;
    this.noReadEventsYetContainer = noReadEventsYetContainer;
    this.readEventCellContainer = readEventCellContainer;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditMultipleReadEventBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated without a parent and left detached; the caller attaches getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditMultipleReadEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root; attaching happens in the next step only
    // when asked.
    View root = inflater.inflate(R.layout.edit_multiple_read_event, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditMultipleReadEventBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // The lookup order decides which id is reported when several views are missing; for example,
    // with both addReadEventButton and titleTextView absent, the message names addReadEventButton.
    missingId: {
      id = R.id.addReadEventButton;
      AppCompatButton addReadEventButton = ViewBindings.findChildViewById(rootView, id);
      if (addReadEventButton == null) {
        break missingId;
      }

      id = R.id.noReadEventsYetContainer;
      LinearLayout noReadEventsYetContainer = ViewBindings.findChildViewById(rootView, id);
      if (noReadEventsYetContainer == null) {
        break missingId;
      }

      id = R.id.readEventCellContainer;
      FrameLayout readEventCellContainer = ViewBindings.findChildViewById(rootView, id);
      if (readEventCellContainer == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Casts the root to FrameLayout; another root type throws ClassCastException.
      return new EditMultipleReadEventBinding((FrameLayout) rootView, addReadEventButton,
          noReadEventsYetContainer, readEventCellContainer, titleTextView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
