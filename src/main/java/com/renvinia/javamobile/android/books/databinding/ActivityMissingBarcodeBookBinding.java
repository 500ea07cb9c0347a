/*
 * Holds direct references to the views of the activity_missing_barcode_book layout so callers can
 * reach them without repeated lookups. Both inflate overloads end in bind, which finds nine
 * required descendants by ID, casts the root to a CoordinatorLayout and passes everything to the
 * private constructor. An instance therefore exists only once every view was found. The root is
 * exposed twice, through getRoot and through the coordinatorLayout field, and both hold the same
 * object. Each instance only stores views and keeps no other state.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityMissingBarcodeBookBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind stores the same view here and in
   * coordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbarlayout;

  /**
   * Filled without an ID lookup: bind assigns the root view itself, so this field and getRoot
   * return one object.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout fragmentHostFrameLayout;

  @NonNull
  public final FrameLayout missingBarcodeContentView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView notRecognizedTextView;

  @NonNull
  public final TextView pleaseNoteTextField;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView toAddTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after it has checked that every argument is non-null, so no public field
   * is ever null.
   */
  private ActivityMissingBarcodeBookBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbarlayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull FrameLayout fragmentHostFrameLayout, @NonNull FrameLayout missingBarcodeContentView,
      @NonNull Button nextButton, @NonNull TextView notRecognizedTextView,
      @NonNull TextView pleaseNoteTextField, @NonNull ScrollView scrollView,
      @NonNull TextView toAddTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appbarlayout = appbarlayout;
    this.coordinatorLayout = coordinatorLayout;
    this.fragmentHostFrameLayout = fragmentHostFrameLayout;
    this.missingBarcodeContentView = missingBarcodeContentView;
    this.nextButton = nextButton;
    this.notRecognizedTextView = notRecognizedTextView;
    this.pleaseNoteTextField = pleaseNoteTextField;
    this.scrollView = scrollView;
    this.toAddTextView = toAddTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMissingBarcodeBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: attachToParent true needs a non-null parent, because addView is called on it
   * directly.
   */
  @NonNull
  public static ActivityMissingBarcodeBookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is fixed at false here, so a non-null parent only supplies layout params for the
    // root, and the attach step below stays in this method's control.
    View root = inflater.inflate(R.layout.activity_missing_barcode_book, parent, false);
    if (attachToParent) {
      // The view is added before bind runs, so if a lookup in bind fails the exception is thrown
      // with the view already attached.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMissingBarcodeBookBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing ends in an error naming its ID.
    int id;
    // Labeled block: each failed lookup breaks out with id still holding the view it was looking
    // for, so the code after the block can report it.
    missingId: {
      id = R.id.appbarlayout;
      AppBarLayout appbarlayout = ViewBindings.findChildViewById(rootView, id);
      if (appbarlayout == null) {
        break missingId;
      }

      // There is no ID lookup for this one; the cast throws ClassCastException if the layout root
      // is not a CoordinatorLayout.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.fragmentHostFrameLayout;
      FrameLayout fragmentHostFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHostFrameLayout == null) {
        break missingId;
      }

      id = R.id.missingBarcodeContentView;
      FrameLayout missingBarcodeContentView = ViewBindings.findChildViewById(rootView, id);
      if (missingBarcodeContentView == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.notRecognizedTextView;
      TextView notRecognizedTextView = ViewBindings.findChildViewById(rootView, id);
      if (notRecognizedTextView == null) {
        break missingId;
      }

      id = R.id.pleaseNoteTextField;
      TextView pleaseNoteTextField = ViewBindings.findChildViewById(rootView, id);
      if (pleaseNoteTextField == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toAddTextView;
      TextView toAddTextView = ViewBindings.findChildViewById(rootView, id);
      if (toAddTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded; rootView is cast again to fill the private
      // root field.
      return new ActivityMissingBarcodeBookBinding((CoordinatorLayout) rootView, appbarlayout,
          coordinatorLayout, fragmentHostFrameLayout, missingBarcodeContentView, nextButton,
          notRecognizedTextView, pleaseNoteTextField, scrollView, toAddTextView, toolbar);
    }
    // Turns the numeric ID into its resource name; for example, if nextButton is absent, id still
    // equals R.id.nextButton and the message ends in "id/nextButton".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces here, at bind time, rather than as a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
