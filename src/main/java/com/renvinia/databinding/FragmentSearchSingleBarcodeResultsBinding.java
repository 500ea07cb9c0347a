/*
 * Holds typed references to the nine views of the barcode search results layout that its code
 * requires, plus the FrameLayout root. Either inflate creates the layout from
 * R.layout.fragment_search_single_barcode_results and hands the root to bind; bind can also be
 * called on a view inflated elsewhere. bind finds each view by ID under the root, in a fixed
 * order, and builds an instance only when all nine were found, so a caller never gets a partly
 * filled binding.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renvinia.android.add.AddAutoAddButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

/**
 * Binding for fragment_search_single_barcode_results: the result cards, the details area and the add bar.
 */
public final class FragmentSearchSingleBarcodeResultsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AddAutoAddButton addAutoAddButton;

  @NonNull
  public final ImageView backdropImageView;

  @NonNull
  public final LinearLayout bottomToolbar;

  @NonNull
  public final FrameLayout cantFindFrameLayout;

  @NonNull
  public final TextView cantFindTextView;

  @NonNull
  public final FrameLayout detailsFrameLayout;

  @NonNull
  public final FrameLayout searchResultsCellsContainer;

  @NonNull
  public final RecyclerView searchResultsRecyclerView;

  @NonNull
  public final ImageButton settingsButton;

  /**
   * Private: bind is the only caller, and it passes only views it has already checked against
   * null.
   */
  private FragmentSearchSingleBarcodeResultsBinding(@NonNull FrameLayout rootView, @NonNull AddAutoAddButton addAutoAddButton, @NonNull ImageView backdropImageView, @NonNull LinearLayout bottomToolbar, @NonNull FrameLayout cantFindFrameLayout, @NonNull TextView cantFindTextView, @NonNull FrameLayout detailsFrameLayout, @NonNull FrameLayout searchResultsCellsContainer, @NonNull RecyclerView searchResultsRecyclerView, @NonNull ImageButton settingsButton) {
    this.rootView = rootView;
    this.addAutoAddButton = addAutoAddButton;
    this.backdropImageView = backdropImageView;
    this.bottomToolbar = bottomToolbar;
    this.cantFindFrameLayout = cantFindFrameLayout;
    this.cantFindTextView = cantFindTextView;
    this.detailsFrameLayout = detailsFrameLayout;
    this.searchResultsCellsContainer = searchResultsCellsContainer;
    this.searchResultsRecyclerView = searchResultsRecyclerView;
    this.settingsButton = settingsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchSingleBarcodeResultsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchSingleBarcodeResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the new root rather than
    // the parent; the parent still supplies the layout params, then addView attaches the root by
    // hand.
    View root = inflater.inflate(R.layout.fragment_search_single_barcode_results, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchSingleBarcodeResultsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break leaves this labelled block and skips the return, landing at the throw below with id
    // still set to the lookup that failed.
    missingId: {
      // Order matters for the message: if the add button is found but the backdrop is not, id is
      // R.id.backdropImageView at the break and that name is reported, even when later views are
      // missing too.
      id = R.id.addAutoAddButton;
      // findChildViewById is generic, so the result is cast to the variable's type; a view with
      // this ID but another class throws ClassCastException instead of being reported as missing.
      AddAutoAddButton addAutoAddButton = ViewBindings.findChildViewById(rootView, id);
      if (addAutoAddButton == null) {
        break missingId;
      }

      id = R.id.backdropImageView;
      ImageView backdropImageView = ViewBindings.findChildViewById(rootView, id);
      if (backdropImageView == null) {
        break missingId;
      }

      id = R.id.bottomToolbar;
      LinearLayout bottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = R.id.cantFindFrameLayout;
      FrameLayout cantFindFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (cantFindFrameLayout == null) {
        break missingId;
      }

      id = R.id.cantFindTextView;
      TextView cantFindTextView = ViewBindings.findChildViewById(rootView, id);
      if (cantFindTextView == null) {
        break missingId;
      }

      id = R.id.detailsFrameLayout;
      FrameLayout detailsFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsFrameLayout == null) {
        break missingId;
      }

      id = R.id.searchResultsCellsContainer;
      FrameLayout searchResultsCellsContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsCellsContainer == null) {
        break missingId;
      }

      id = R.id.searchResultsRecyclerView;
      RecyclerView searchResultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchResultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type throws ClassCastException here, after
      // all lookups succeeded.
      return new FragmentSearchSingleBarcodeResultsBinding((FrameLayout) rootView, addAutoAddButton, backdropImageView, bottomToolbar, cantFindFrameLayout, cantFindTextView, detailsFrameLayout, searchResultsCellsContainer, searchResultsRecyclerView, settingsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
