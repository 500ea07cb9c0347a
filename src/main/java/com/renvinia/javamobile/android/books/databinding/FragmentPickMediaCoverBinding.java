/*
 * Binds the fragment_pick_media_cover layout: a LinearLayout root with three TextViews, an
 * AppCompatImageButton, a RecyclerView and a LinearLayout found under the topBar ID. Either
 * inflate overload inflates the layout and calls bind. bind returns a binding only when all six
 * children are present, and otherwise throws a NullPointerException naming the first absent one.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class FragmentPickMediaCoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorsTextView;

  /**
   * The view under the backButton ID must be an AppCompatImageButton or a subclass of it. Any
   * other class fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView yearTextView;

  /**
   * Private, so every instance comes from bind with all six children already checked for null.
   */
  private FragmentPickMediaCoverBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authorsTextView, @NonNull AppCompatImageButton backButton,
      @NonNull RecyclerView recyclerView, @NonNull TextView titleTextView,
      @NonNull LinearLayout topBar, @NonNull TextView yearTextView) {
    this.rootView = rootView;
    this.authorsTextView = authorsTextView;
    this.backButton = backButton;
    this.recyclerView = recyclerView;
    this.titleTextView = titleTextView;
    this.topBar = topBar;
    this.yearTextView = yearTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPickMediaCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach. addView is called on parent only when
   * attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static FragmentPickMediaCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pick_media_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPickMediaCoverBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // Each failed lookup breaks here with id naming the view sought. Success returns from inside
    // the block, so the lines after it run only on failure.
    missingId: {
      id = R.id.authorsTextView;
      TextView authorsTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorsTextView == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.yearTextView;
      TextView yearTextView = ViewBindings.findChildViewById(rootView, id);
      if (yearTextView == null) {
        break missingId;
      }

      // Casting the root comes last, so an absent child is reported before a root that is not a
      // LinearLayout.
      return new FragmentPickMediaCoverBinding((LinearLayout) rootView, authorsTextView, backButton,
          recyclerView, titleTextView, topBar, yearTextView);
    }
    // If backButton is absent, id still holds R.id.backButton and the message ends in
    // :id/backButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
