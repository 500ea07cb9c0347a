/*
 * Binds the fragment_collections layout, a LinearLayout root with a required button and a
 * RecyclerView. inflate builds the layout and hands its root to bind. bind finds both views by id,
 * newCollectionButton first, and throws a NullPointerException with the resource name of whichever
 * is missing first.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

@SuppressWarnings("UnusedDeclaration")
public final class FragmentCollectionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button newCollectionButton;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so bind, which checks both views first, is the only way to build an instance.
   */
  private FragmentCollectionsBinding(@NonNull LinearLayout rootView,
      @NonNull Button newCollectionButton, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.newCollectionButton = newCollectionButton;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCollectionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the new root and not the parent.
    View root = inflater.inflate(R.layout.fragment_collections, parent, false);
    // attachToParent true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.newCollectionButton;
      Button newCollectionButton = ViewBindings.findChildViewById(rootView, id);
      if (newCollectionButton == null) {
        break missingId;
      }

      // R.id.recyclerView is a different id from R.id.recyclerview used by the move bindings,
      // because resource names are case-sensitive.
      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // have passed.
      return new FragmentCollectionsBinding((LinearLayout) rootView, newCollectionButton,
          recyclerView);
    }
    // If newCollectionButton is missing, the message names it and recyclerView is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
