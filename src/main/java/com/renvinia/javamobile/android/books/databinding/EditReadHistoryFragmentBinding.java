/*
 * Binds the edit_read_history_fragment layout, a LinearLayout holding a button, a LinearLayout
 * container and a RecyclerView. inflate builds the tree, and bind finds these three views by id.
 * bind throws NullPointerException naming the first missing view; otherwise it wraps the views
 * with the root in a new binding. Nothing here fills the RecyclerView or changes visibility; the
 * binding only gives typed access to the views.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class EditReadHistoryFragmentBinding implements ViewBinding {
  /**
   * The LinearLayout at the top of the tree, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton addReadEventButton;

  @NonNull
  public final LinearLayout noReadEventsYetContainer;

  /**
   * The view with this id must be an androidx RecyclerView or a subclass, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private EditReadHistoryFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton addReadEventButton,
      @NonNull LinearLayout noReadEventsYetContainer, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addReadEventButton = addReadEventButton;
    this.noReadEventsYetContainer = noReadEventsYetContainer;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditReadHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root unattached; the caller must place getRoot() into
    // a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditReadHistoryFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as this layout's root rather than parent.
    View root = inflater.inflate(R.layout.edit_read_history_fragment, parent, false);
    // A non-null parent is needed when attaching, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditReadHistoryFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // Three lookups run in order, and any null result breaks to the throw with id naming that
    // view.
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

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; any other root type throws ClassCastException.
      return new EditReadHistoryFragmentBinding((LinearLayout) rootView, addReadEventButton,
          noReadEventsYetContainer, recyclerView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
