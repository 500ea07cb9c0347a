/*
 * Gives typed access to the views of the addauto_detail_bottomsheet layout, whose root must be a
 * LinearLayout. inflate builds the tree and passes it to bind, which finds fourteen named
 * descendants in field-name order and stops at the first missing one. When all are found, bind
 * hands them and the cast root to the private constructor. No public field aliases the root, so it
 * is reachable only through getRoot. plotSection is the custom MaxHeightLinearLayout type, so a
 * view of another class under that ID fails with a ClassCastException at its assignment.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.android.view.MaxHeightLinearLayout;
import com.renvinia.javamobile.android.books.R;

public final class AddautoDetailBottomsheetBinding implements ViewBinding {
  /**
   * Root of the inflated sheet; getRoot is the only way to reach it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final TextView barcodeTextView;

  @NonNull
  public final ImageView coverImageView;

  @NonNull
  public final LinearLayout findOnEbayLinearLayout;

  @NonNull
  public final TextView findOnEbayTextView;

  @NonNull
  public final TextView formatTextView;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  /**
   * The view bound under R.id.plotSection must be this custom class, or bind fails on the cast.
   */
  @NonNull
  public final MaxHeightLinearLayout plotSection;

  @NonNull
  public final TextView plotTextView;

  @NonNull
  public final TextView publisherYearTextView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final ImageView valueImageView;

  @NonNull
  public final TextView valueTextView;

  /**
   * Only bind calls this, after every argument was found, so none of the fields is null.
   */
  private AddautoDetailBottomsheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authorTextView, @NonNull TextView barcodeTextView,
      @NonNull ImageView coverImageView, @NonNull LinearLayout findOnEbayLinearLayout,
      @NonNull TextView findOnEbayTextView, @NonNull TextView formatTextView,
      @NonNull FrameLayout loadingFrameLayout, @NonNull MaxHeightLinearLayout plotSection,
      @NonNull TextView plotTextView, @NonNull TextView publisherYearTextView,
      @NonNull ScrollView scrollView, @NonNull TextView titleTextView,
      @NonNull ImageView valueImageView, @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.barcodeTextView = barcodeTextView;
    this.coverImageView = coverImageView;
    this.findOnEbayLinearLayout = findOnEbayLinearLayout;
    this.findOnEbayTextView = findOnEbayTextView;
    this.formatTextView = formatTextView;
    this.loadingFrameLayout = loadingFrameLayout;
    this.plotSection = plotSection;
    this.plotTextView = plotTextView;
    this.publisherYearTextView = publisherYearTextView;
    this.scrollView = scrollView;
    this.titleTextView = titleTextView;
    this.valueImageView = valueImageView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddautoDetailBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true requires a non-null parent, since addView is called on it.
   */
  @NonNull
  public static AddautoDetailBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, if given, only supplies layout params; attaching is done separately below.
    View root = inflater.inflate(R.layout.addauto_detail_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddautoDetailBottomsheetBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing ends in an error naming its ID.
    int id;
    // id is updated before each lookup, so a break out of this block leaves it naming the view
    // that was missing.
    missingId: {
      id = R.id.authorTextView;
      TextView authorTextView = ViewBindings.findChildViewById(rootView, id);
      if (authorTextView == null) {
        break missingId;
      }

      id = R.id.barcodeTextView;
      TextView barcodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeTextView == null) {
        break missingId;
      }

      id = R.id.coverImageView;
      ImageView coverImageView = ViewBindings.findChildViewById(rootView, id);
      if (coverImageView == null) {
        break missingId;
      }

      id = R.id.findOnEbayLinearLayout;
      LinearLayout findOnEbayLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (findOnEbayLinearLayout == null) {
        break missingId;
      }

      id = R.id.findOnEbayTextView;
      TextView findOnEbayTextView = ViewBindings.findChildViewById(rootView, id);
      if (findOnEbayTextView == null) {
        break missingId;
      }

      id = R.id.formatTextView;
      TextView formatTextView = ViewBindings.findChildViewById(rootView, id);
      if (formatTextView == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.plotSection;
      // The generic lookup result is cast at this assignment, so a plain LinearLayout under this
      // ID throws ClassCastException here instead of the missing-view error.
      MaxHeightLinearLayout plotSection = ViewBindings.findChildViewById(rootView, id);
      if (plotSection == null) {
        break missingId;
      }

      id = R.id.plotTextView;
      TextView plotTextView = ViewBindings.findChildViewById(rootView, id);
      if (plotTextView == null) {
        break missingId;
      }

      id = R.id.publisherYearTextView;
      TextView publisherYearTextView = ViewBindings.findChildViewById(rootView, id);
      if (publisherYearTextView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.valueImageView;
      ImageView valueImageView = ViewBindings.findChildViewById(rootView, id);
      if (valueImageView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // All fourteen views were found; the root is cast to LinearLayout only now, so a wrong root
      // type fails after every child lookup has passed.
      return new AddautoDetailBottomsheetBinding((LinearLayout) rootView, authorTextView,
          barcodeTextView, coverImageView, findOnEbayLinearLayout, findOnEbayTextView, formatTextView,
          loadingFrameLayout, plotSection, plotTextView, publisherYearTextView, scrollView,
          titleTextView, valueImageView, valueTextView);
    }
    // Example: if valueTextView is absent, every earlier lookup succeeds, id holds
    // R.id.valueTextView, and the message ends with "id/valueTextView".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown before construction, so a caller never receives a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
