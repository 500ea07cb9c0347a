/*
 * Gives typed access to the nine required views of the search result bottom sheet layout and to
 * its FrameLayout root. inflate creates the layout, optionally adds it to a parent, and delegates
 * to bind, which looks up every view and fails on the first one absent. Several IDs, such as
 * addAutoAddButton, bottomToolbar and settingsButton, are the same R.id constants used by the
 * barcode results binding; each bind looks them up only under its own root, so each binding gets
 * the views of its own layout.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.renvinia.android.add.AddAutoAddButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

/**
 * Binding for search_result_bottom_sheet_fragment: title bar, scrolling result area and add bar.
 */
public final class SearchResultBottomSheetFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AddAutoAddButton addAutoAddButton;

  @NonNull
  public final ImageView backdropImageView;

  @NonNull
  public final LinearLayout bottomSheetContentContainer;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final FrameLayout searchResultFrameLayout;

  @NonNull
  public final ImageButton settingsButton;

  @NonNull
  public final TextView sheetTitleTextView;

  @NonNull
  public final FrameLayout titleBarFrameLayout;

  /**
   * Only bind calls this constructor, after confirming each view is non-null.
   */
  private SearchResultBottomSheetFragmentBinding(@NonNull FrameLayout rootView, @NonNull AddAutoAddButton addAutoAddButton, @NonNull ImageView backdropImageView, @NonNull LinearLayout bottomSheetContentContainer, @NonNull LinearLayout bottomToolbar, @NonNull ScrollView scrollView, @NonNull FrameLayout searchResultFrameLayout, @NonNull ImageButton settingsButton, @NonNull TextView sheetTitleTextView, @NonNull FrameLayout titleBarFrameLayout) {
    this.rootView = rootView;
    this.addAutoAddButton = addAutoAddButton;
    this.backdropImageView = backdropImageView;
    this.bottomSheetContentContainer = bottomSheetContentContainer;
    this.bottomToolbar = bottomToolbar;
    this.scrollView = scrollView;
    this.searchResultFrameLayout = searchResultFrameLayout;
    this.settingsButton = settingsButton;
    this.sheetTitleTextView = sheetTitleTextView;
    this.titleBarFrameLayout = titleBarFrameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultBottomSheetFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means layout_ attributes on the layout's root are not turned into
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchResultBottomSheetFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the new root rather than the parent because attachToRoot is false here; the parent,
    // if any, only supplies layout params.
    View root = inflater.inflate(R.layout.search_result_bottom_sheet_fragment, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultBottomSheetFragmentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // Every break jumps to the code after this block; the return inside is the only way out on
    // success.
    missingId: {
      // id is overwritten before each lookup, so at a break it names the view that was missing;
      // with both the add button and the title missing, only the add button is reported.
      id = R.id.addAutoAddButton;
      AddAutoAddButton addAutoAddButton = ViewBindings.findChildViewById(rootView, id);
      if (addAutoAddButton == null) {
        break missingId;
      }

      id = R.id.backdropImageView;
      ImageView backdropImageView = ViewBindings.findChildViewById(rootView, id);
      if (backdropImageView == null) {
        break missingId;
      }

      id = R.id.bottomSheetContentContainer;
      // The cast to LinearLayout happens on assignment; a view with this ID of another type throws
      // ClassCastException.
      LinearLayout bottomSheetContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContentContainer == null) {
        break missingId;
      }

      id = R.id.bottomToolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.searchResultFrameLayout;
      FrameLayout searchResultFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchResultFrameLayout == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.sheetTitleTextView;
      TextView sheetTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (sheetTitleTextView == null) {
        break missingId;
      }

      id = R.id.titleBarFrameLayout;
      FrameLayout titleBarFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleBarFrameLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups returned views; a root that is not a FrameLayout throws
      // ClassCastException.
      return new SearchResultBottomSheetFragmentBinding((FrameLayout) rootView, addAutoAddButton, backdropImageView, bottomSheetContentContainer, bottomToolbar, scrollView, searchResultFrameLayout, settingsButton, sheetTitleTextView, titleBarFrameLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, carrying the ID's full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
