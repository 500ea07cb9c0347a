/*
 * Gives typed access to the views of the missing_barcode_confirm layout: the title, authors,
 * publisher-year and barcode texts, a cover image, a confirm button, a loading frame and a
 * toolbar. inflate builds the layout and feeds its root to bind. bind looks up all eight children
 * in turn and builds the binding only when every one is found. The root must be a LinearLayout. A
 * missing child ends the lookups with a NullPointerException naming its ID.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;

public final class MissingBarcodeConfirmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authorsTextView;

  @NonNull
  public final TextView barcodeTextView;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView coverImageView;

  @NonNull
  public final FrameLayout loadingFrameLayout;

  @NonNull
  public final TextView publisherYearTextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * This is the androidx Toolbar, not the framework one, so the view declared under this ID must
   * be that class or a subclass of it for the cast in bind to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  private MissingBarcodeConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authorsTextView, @NonNull TextView barcodeTextView,
      @NonNull Button confirmButton, @NonNull ImageView coverImageView,
      @NonNull FrameLayout loadingFrameLayout, @NonNull TextView publisherYearTextView,
      @NonNull TextView titleTextView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.authorsTextView = authorsTextView;
    this.barcodeTextView = barcodeTextView;
    this.confirmButton = confirmButton;
    this.coverImageView = coverImageView;
    this.loadingFrameLayout = loadingFrameLayout;
    this.publisherYearTextView = publisherYearTextView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MissingBarcodeConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MissingBarcodeConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always left to the code below, so inflation returns the layout's own root,
    // which bind needs; parent only supplies layout params.
    View root = inflater.inflate(R.layout.missing_barcode_confirm, parent, false);
    // Setting attachToParent to true with a null parent fails at addView, so callers that want
    // attachment must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MissingBarcodeConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup, and a break from this block carries that ID to the error
    // message after it.
    missingId: {
      id = R.id.authorsTextView;
      TextView authorsTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (authorsTextView == null) {
        break missingId;
      }

      id = R.id.barcodeTextView;
      TextView barcodeTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (barcodeTextView == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.coverImageView;
      ImageView coverImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (coverImageView == null) {
        break missingId;
      }

      id = R.id.loadingFrameLayout;
      FrameLayout loadingFrameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingFrameLayout == null) {
        break missingId;
      }

      id = R.id.publisherYearTextView;
      TextView publisherYearTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (publisherYearTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // This is the last required child; reaching the return below means all eight lookups found a
      // view.
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child is found, so a root of another
      // class throws ClassCastException here rather than the missing-ID exception.
      return new MissingBarcodeConfirmBinding((LinearLayout) rootView, authorsTextView,
          barcodeTextView, confirmButton, coverImageView, loadingFrameLayout, publisherYearTextView,
          titleTextView, toolbar);
    }
    // Reached only through a break, with id still set to the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
