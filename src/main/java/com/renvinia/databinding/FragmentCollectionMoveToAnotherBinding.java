/*
 * Matches FragmentCollectionMoveBinding field for field, but inflates
 * fragment_collection_move_to_another. bind finds the RecyclerView, the platform text1 TextView
 * and the Toolbar in that order and wraps them with the LinearLayout root. A missing view stops
 * the search and becomes a NullPointerException carrying that view's resource name.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

@SuppressWarnings("UnusedDeclaration")
public final class FragmentCollectionMoveToAnotherBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView text1;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that instances exist only after bind has checked each view.
   */
  private FragmentCollectionMoveToAnotherBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerview, @NonNull TextView text1, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
    this.text1 = text1;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionMoveToAnotherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets the parent only to build layout params; attaching happens separately, so
   * bind sees the inflated root.
   */
  @NonNull
  public static FragmentCollectionMoveToAnotherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_collection_move_to_another, parent, false);
    // A null parent is allowed only when attachToParent is false; otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCollectionMoveToAnotherBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups search beneath rootView, and each id is recorded before its lookup so the error
      // path can name it.
      id = R.id.recyclerview;
      RecyclerView recyclerview = ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // This is a framework id, so the view must use @android:id/text1 rather than an app-defined
      // id.
      id = android.R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // A root of any type other than LinearLayout fails this cast with ClassCastException, even
      // though every child was found.
      return new FragmentCollectionMoveToAnotherBinding((LinearLayout) rootView, recyclerview,
          text1, toolbar);
    }
    // Turns the integer id into a name such as com.renvinia:id/recyclerview, so the message shows
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
