/*
 * Binds the fragment_book_search_result layout to typed references for its 23 required child
 * views, so callers use fields instead of repeated ID lookups. Both inflate overloads inflate the
 * layout and pass the root to bind. bind looks up every child by ID. It either hands all of them
 * to the private constructor or throws a NullPointerException naming the first ID it could not
 * find. The object holds only final references to one inflated hierarchy, so each new inflation
 * needs its own binding.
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

import com.renvinia.android.view.MaxWidthLinearLayout;
import com.renvinia.javamobile.android.books.R;

public final class FragmentBookSearchResultBinding implements ViewBinding {
  /**
   * The layout's root, kept private and exposed through getRoot. bind casts whatever view it
   * receives to LinearLayout, so a root of another class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is assigned once, in the constructor, from a lookup in bind that
   * returned non-null, so none of them is ever null. The lookup result is assigned to a local of
   * the field's type. A child whose ID matches but whose class does not fails at that assignment
   * with ClassCastException.
   */
  @NonNull
  public final TextView authorTextView;

  @NonNull
  public final ImageView backCoverIndicator;

  @NonNull
  public final TextView barcodeTextView;

  @NonNull
  public final FrameLayout collectionStatusBackgroundColorFrameLayout;

  @NonNull
  public final FrameLayout collectionStatusFrameLayout;

  @NonNull
  public final ImageView collectionStatusImageView;

  @NonNull
  public final LinearLayout columnContainer;

  @NonNull
  public final ImageView coverImageView;

  @NonNull
  public final LinearLayout coverIndicatorLayout;

  @NonNull
  public final View coverIndicatorSpacer;

  @NonNull
  public final FrameLayout coverLoadingFrameLayout;

  @NonNull
  public final View ebaySpacer;

  @NonNull
  public final LinearLayout findOnEbayLinearLayout;

  @NonNull
  public final TextView findOnEbayTextView;

  @NonNull
  public final TextView formatTextView;

  @NonNull
  public final ImageView frontCoverIndicator;

  /**
   * Typed as MaxWidthLinearLayout rather than a platform layout, so the view under
   * leftColumnLayout must be that class or a subclass of it.
   */
  @NonNull
  public final MaxWidthLinearLayout leftColumnLayout;

  @NonNull
  public final TextView plotTextView;

  @NonNull
  public final TextView publisherYearTextView;

  @NonNull
  public final LinearLayout rightColumnLayout;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final ImageView valueImageView;

  @NonNull
  public final TextView valueTextView;

  /**
   * Private, so bind is the only way to build an instance. The constructor only stores the
   * references, which bind has already checked for null.
   */
  private FragmentBookSearchResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authorTextView, @NonNull ImageView backCoverIndicator,
      @NonNull TextView barcodeTextView,
      @NonNull FrameLayout collectionStatusBackgroundColorFrameLayout,
      @NonNull FrameLayout collectionStatusFrameLayout, @NonNull ImageView collectionStatusImageView,
      @NonNull LinearLayout columnContainer, @NonNull ImageView coverImageView,
      @NonNull LinearLayout coverIndicatorLayout, @NonNull View coverIndicatorSpacer,
      @NonNull FrameLayout coverLoadingFrameLayout, @NonNull View ebaySpacer,
      @NonNull LinearLayout findOnEbayLinearLayout, @NonNull TextView findOnEbayTextView,
      @NonNull TextView formatTextView, @NonNull ImageView frontCoverIndicator,
      @NonNull MaxWidthLinearLayout leftColumnLayout, @NonNull TextView plotTextView,
      @NonNull TextView publisherYearTextView, @NonNull LinearLayout rightColumnLayout,
      @NonNull TextView titleTextView, @NonNull ImageView valueImageView,
      @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.authorTextView = authorTextView;
    this.backCoverIndicator = backCoverIndicator;
    this.barcodeTextView = barcodeTextView;
    this.collectionStatusBackgroundColorFrameLayout = collectionStatusBackgroundColorFrameLayout;
    this.collectionStatusFrameLayout = collectionStatusFrameLayout;
    this.collectionStatusImageView = collectionStatusImageView;
    this.columnContainer = columnContainer;
    this.coverImageView = coverImageView;
    this.coverIndicatorLayout = coverIndicatorLayout;
    this.coverIndicatorSpacer = coverIndicatorSpacer;
    this.coverLoadingFrameLayout = coverLoadingFrameLayout;
    this.ebaySpacer = ebaySpacer;
    this.findOnEbayLinearLayout = findOnEbayLinearLayout;
    this.findOnEbayTextView = findOnEbayTextView;
    this.formatTextView = formatTextView;
    this.frontCoverIndicator = frontCoverIndicator;
    this.leftColumnLayout = leftColumnLayout;
    this.plotTextView = plotTextView;
    this.publisherYearTextView = publisherYearTextView;
    this.rightColumnLayout = rightColumnLayout;
    this.titleTextView = titleTextView;
    this.valueImageView = valueImageView;
    this.valueTextView = valueTextView;
  }

  /**
   * The return type is narrowed to LinearLayout, so callers get the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. With a null parent, the inflater has no ViewGroup
   * to build the root's layout parameters from.
   */
  @NonNull
  public static FragmentBookSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always receives false for attaching, even when parent is given, and the root is
   * added to the parent by hand only when attachToParent is true. That case needs a non-null
   * parent, because parent.addView would otherwise throw NullPointerException.
   */
  @NonNull
  public static FragmentBookSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_book_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the descendants of rootView with ViewBindings.findChildViewById, which does not match
   * the root itself. A binding is returned only when all 23 lookups succeed.
   */
  @NonNull
  public static FragmentBookSearchResultBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // The labeled block works as a forward jump. A failed lookup breaks to the error path below
    // with id still holding the ID being sought, while full success returns from inside the block.
    missingId: {
      // id is assigned before each lookup, so at any break it names exactly the view that was just
      // not found.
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

      id = R.id.barcodeTextView;
      TextView barcodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeTextView == null) {
        break missingId;
      }

      id = R.id.collectionStatusBackgroundColorFrameLayout;
      FrameLayout collectionStatusBackgroundColorFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionStatusBackgroundColorFrameLayout == null) {
        break missingId;
      }

      id = R.id.collectionStatusFrameLayout;
      FrameLayout collectionStatusFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionStatusFrameLayout == null) {
        break missingId;
      }

      id = R.id.collectionStatusImageView;
      ImageView collectionStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (collectionStatusImageView == null) {
        break missingId;
      }

      id = R.id.columnContainer;
      LinearLayout columnContainer = ViewBindings.findChildViewById(rootView, id);
      if (columnContainer == null) {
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

      id = R.id.coverIndicatorSpacer;
      View coverIndicatorSpacer = ViewBindings.findChildViewById(rootView, id);
      if (coverIndicatorSpacer == null) {
        break missingId;
      }

      id = R.id.coverLoadingFrameLayout;
      FrameLayout coverLoadingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (coverLoadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.ebaySpacer;
      View ebaySpacer = ViewBindings.findChildViewById(rootView, id);
      if (ebaySpacer == null) {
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

      id = R.id.frontCoverIndicator;
      ImageView frontCoverIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frontCoverIndicator == null) {
        break missingId;
      }

      id = R.id.leftColumnLayout;
      MaxWidthLinearLayout leftColumnLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftColumnLayout == null) {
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

      id = R.id.rightColumnLayout;
      LinearLayout rightColumnLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightColumnLayout == null) {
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

      // The root is cast only here, after every child has been found, so an absent child is
      // reported before a root of the wrong type.
      return new FragmentBookSearchResultBinding((LinearLayout) rootView, authorTextView,
          backCoverIndicator, barcodeTextView, collectionStatusBackgroundColorFrameLayout,
          collectionStatusFrameLayout, collectionStatusImageView, columnContainer, coverImageView,
          coverIndicatorLayout, coverIndicatorSpacer, coverLoadingFrameLayout, ebaySpacer,
          findOnEbayLinearLayout, findOnEbayTextView, formatTextView, frontCoverIndicator,
          leftColumnLayout, plotTextView, publisherYearTextView, rightColumnLayout, titleTextView,
          valueImageView, valueTextView);
    }
    // getResourceName turns the numeric ID back into its package:type/entry name. For example, if
    // authorTextView is absent, id still holds R.id.authorTextView and the message ends in
    // :id/authorTextView.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull return contract. Only the first
    // absent view is named, even when later ones are absent too.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
