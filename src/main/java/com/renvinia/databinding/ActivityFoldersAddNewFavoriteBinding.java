/*
 * Holds the views of the activity_folders_add_new_favorite layout: an app bar with a toolbar, a
 * TextInputEditText search bar, two RecyclerViews, a FrameLayout bottom bar and a Button, all
 * inside a CoordinatorLayout root. Code that inflates the layout or already has the tree gets the
 * binding from bind. bind looks up seven children by id and stops at the first missing one with a
 * NullPointerException naming it. The constructor is private and reached only from bind, so every
 * public field of a returned binding is non-null.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityFoldersAddNewFavoriteBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarlayout;

  @NonNull
  public final FrameLayout bottomBar;

  /**
   * Same object as rootView; bind casts the root instead of searching for a child.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * bind only checks that a RecyclerView exists under each of the two list ids; it cannot tell the
   * lists apart by anything but their ids.
   */
  @NonNull
  public final RecyclerView favoritesRecyclerView;

  @NonNull
  public final RecyclerView otherRecyclerView;

  @NonNull
  public final Button saveNewFavoriteButton;

  @NonNull
  public final TextInputEditText searchBar;

  @NonNull
  public final Toolbar toolbar;

  private ActivityFoldersAddNewFavoriteBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarlayout, @NonNull FrameLayout bottomBar,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RecyclerView favoritesRecyclerView,
      @NonNull RecyclerView otherRecyclerView, @NonNull Button saveNewFavoriteButton,
      @NonNull TextInputEditText searchBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarlayout = appbarlayout;
    this.bottomBar = bottomBar;
    this.coordinatorLayout = coordinatorLayout;
    this.favoritesRecyclerView = favoritesRecyclerView;
    this.otherRecyclerView = otherRecyclerView;
    this.saveNewFavoriteButton = saveNewFavoriteButton;
    this.searchBar = searchBar;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFoldersAddNewFavoriteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFoldersAddNewFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater take layout parameters from it without attaching the view.
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_folders_add_new_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFoldersAddNewFavoriteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run appbarlayout, bottomBar, favoritesRecyclerView, otherRecyclerView,
    // saveNewFavoriteButton, searchBar, toolbar. id is set before each one, so if searchBar and
    // toolbar are both missing, the error names searchBar.
    missingId: {
      id = R.id.appbarlayout;
      AppBarLayout appbarlayout = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbarlayout == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      FrameLayout bottomBar = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The root cast runs after the appbarlayout and bottomBar lookups, so a wrong root type
      // surfaces as ClassCastException only when both of those views were found.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.favoritesRecyclerView;
      RecyclerView favoritesRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (favoritesRecyclerView == null) {
        break missingId;
      }

      id = R.id.otherRecyclerView;
      RecyclerView otherRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (otherRecyclerView == null) {
        break missingId;
      }

      id = R.id.saveNewFavoriteButton;
      Button saveNewFavoriteButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveNewFavoriteButton == null) {
        break missingId;
      }

      id = R.id.searchBar;
      // A TextInputEditText is required. A plain EditText under searchBar would pass the null
      // check but fail this cast with ClassCastException.
      TextInputEditText searchBar = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityFoldersAddNewFavoriteBinding((CoordinatorLayout) rootView, appbarlayout,
          bottomBar, coordinatorLayout, favoritesRecyclerView, otherRecyclerView,
          saveNewFavoriteButton, searchBar, toolbar);
    }
    // Resolves the id left by the break into its resource name, which the exception message then
    // carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
