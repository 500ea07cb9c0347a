/*
 * Binds the search results details layout, whose root is a LinearLayout, to eight typed view
 * fields covering the title, the author, a cover image with its loading frame, and front and back
 * cover indicators. Callers get an instance from an inflate overload or by calling bind on an
 * existing view. Both inflate overloads delegate to bind, which is the only place the constructor
 * is called. bind resolves the views one at a time in a fixed order and stops at the first
 * failure, throwing an exception that names that view's id instead of returning a partly filled
 * binding.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class FragmentSearchResultsDetailsBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot; callers use it as the view to show or attach.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final ImageView backCoverIndicator;

  @NonNull
  public final LinearLayout cellContainer;

  @NonNull
  public final ImageView coverImageView;

  @NonNull
  public final LinearLayout coverIndicatorLayout;

  @NonNull
  public final FrameLayout coverLoadingFrameLayout;

  @NonNull
  public final ImageView frontCoverIndicator;

  @NonNull
  public final TextView titleTextView;

  /**
   * Callers cannot build this directly; bind supplies every argument only after confirming each
   * view exists.
   */
  private FragmentSearchResultsDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authorTextView, @NonNull ImageView backCoverIndicator,
      @NonNull LinearLayout cellContainer, @NonNull ImageView coverImageView,
      @NonNull LinearLayout coverIndicatorLayout, @NonNull FrameLayout coverLoadingFrameLayout,
      @NonNull ImageView frontCoverIndicator, @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.backCoverIndicator = backCoverIndicator;
    this.cellContainer = cellContainer;
    this.coverImageView = coverImageView;
    this.coverIndicatorLayout = coverIndicatorLayout;
    this.coverLoadingFrameLayout = coverLoadingFrameLayout;
    this.frontCoverIndicator = frontCoverIndicator;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchResultsDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching, leaving the caller to place
    // the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchResultsDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach, and attaching is done by hand below, so the returned
    // view is always the layout root and bind receives the right view. Passing attachToParent as
    // true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_search_results_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchResultsDetailsBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found.
    int id;
    // A labeled block acts as a single exit for every failed lookup: any break skips the
    // constructor call and falls through to the exception. Because id is updated before each
    // search, it always holds the id of the view being looked for when the break happens. For
    // example, if coverImageView is missing, the first three lookups succeed and the message names
    // coverImageView.
    missingId: {
      id = R.id.authorTextView;
      TextView authorTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.backCoverIndicator;
      ImageView backCoverIndicator = ViewBindings.findChildViewById(rootView, id);
      if (backCoverIndicator == null) {
        break missingId;
      }

      id = R.id.cellContainer;
      LinearLayout cellContainer = ViewBindings.findChildViewById(rootView, id);
      if (cellContainer == null) {
        break missingId;
      }

      id = R.id.coverImageView;
      ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
      if (coverImageView == null) {
        break missingId;
      }

      id = R.id.coverIndicatorLayout;
      LinearLayout coverIndicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coverIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.coverLoadingFrameLayout;
      FrameLayout coverLoadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (coverLoadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.frontCoverIndicator;
      ImageView frontCoverIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frontCoverIndicator == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other type makes this cast throw
      // ClassCastException even though every child was found.
      return new FragmentSearchResultsDetailsBinding((LinearLayout) rootView, authorTextView,
          backCoverIndicator, cellContainer, coverImageView, coverIndicatorLayout,
          coverLoadingFrameLayout, frontCoverIndicator, titleTextView);
    }
    // The numeric id is converted to its resource name for the message, which is thrown as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
