/*
 * Gives typed access to the child views of the listviewitem layout, so callers avoid repeated
 * lookups. Instances come only from the static factories. inflate builds R.layout.listviewitem,
 * optionally adds it to a parent, and passes the root to bind. bind looks up each child by
 * resource ID and hands the results to the private constructor. The root must be a
 * ListViewItemBooks and every listed ID must be present. The first absent ID stops the lookups and
 * is reported by name in a NullPointerException. All fields are final and set once, so a binding
 * stays tied to the one view tree it was built from.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.android.view.ListViewItemBooks;
import com.renvinia.javamobile.android.books.R;

public final class ListviewitemBinding implements ViewBinding {
  /**
   * Root of the tree, typed as ListViewItemBooks because bind casts the given view to that class;
   * getRoot returns this same instance on every call.
   */
  @NonNull
  private final ListViewItemBooks rootView;

  /**
   * Typed as plain View, so callers need a cast before using any widget-specific method on it.
   */
  @NonNull
  public final View collectionStatusView;

  @NonNull
  public final TextView listviewitemauthors;

  @NonNull
  public final TextView listviewitembarcode;

  @NonNull
  public final AppCompatImageView listviewitemcollectionstatus;

  /**
   * Each of the collection status icon, index text, seen-it icon and seen-it block has a
   * separately required _middle counterpart, and bind fails if either one of a pair is absent.
   */
  @NonNull
  public final AppCompatImageView listviewitemcollectionstatusMiddle;

  @NonNull
  public final ImageView listviewitemcover;

  @NonNull
  public final TextView listviewitemindex;

  @NonNull
  public final TextView listviewitemindexMiddle;

  @NonNull
  public final TextView listviewitemquantity;

  @NonNull
  public final AppCompatImageView listviewitemseenit;

  @NonNull
  public final AppCompatImageView listviewitemseenitMiddle;

  @NonNull
  public final LinearLayout listviewitemseenitstatusblock;

  @NonNull
  public final LinearLayout listviewitemseenitstatusblockMiddle;

  @NonNull
  public final LinearLayout listviewitemsortblock;

  @NonNull
  public final TextView listviewitemsortfield;

  @NonNull
  public final AppCompatImageView listviewitemsortimageview;

  @NonNull
  public final TextView listviewitemtitle;

  @NonNull
  public final TextView listviewitemyear;

  @NonNull
  public final AppCompatImageView sortFieldLeftImageView;

  @NonNull
  public final TextView sortFieldLeftTextView;

  @NonNull
  public final ImageView valueImageView;

  @NonNull
  public final TextView valueTextView;

  private ListviewitemBinding(@NonNull ListViewItemBooks rootView, @NonNull View collectionStatusView,
      @NonNull TextView listviewitemauthors, @NonNull TextView listviewitembarcode,
      @NonNull AppCompatImageView listviewitemcollectionstatus,
      @NonNull AppCompatImageView listviewitemcollectionstatusMiddle,
      @NonNull ImageView listviewitemcover, @NonNull TextView listviewitemindex,
      @NonNull TextView listviewitemindexMiddle, @NonNull TextView listviewitemquantity,
      @NonNull AppCompatImageView listviewitemseenit,
      @NonNull AppCompatImageView listviewitemseenitMiddle,
      @NonNull LinearLayout listviewitemseenitstatusblock,
      @NonNull LinearLayout listviewitemseenitstatusblockMiddle,
      @NonNull LinearLayout listviewitemsortblock, @NonNull TextView listviewitemsortfield,
      @NonNull AppCompatImageView listviewitemsortimageview, @NonNull TextView listviewitemtitle,
      @NonNull TextView listviewitemyear, @NonNull AppCompatImageView sortFieldLeftImageView,
      @NonNull TextView sortFieldLeftTextView, @NonNull ImageView valueImageView,
      @NonNull TextView valueTextView) {
    this.rootView = rootView;
    this.collectionStatusView = collectionStatusView;
    this.listviewitemauthors = listviewitemauthors;
    this.listviewitembarcode = listviewitembarcode;
    this.listviewitemcollectionstatus = listviewitemcollectionstatus;
    this.listviewitemcollectionstatusMiddle = listviewitemcollectionstatusMiddle;
    this.listviewitemcover = listviewitemcover;
    this.listviewitemindex = listviewitemindex;
    this.listviewitemindexMiddle = listviewitemindexMiddle;
    this.listviewitemquantity = listviewitemquantity;
    this.listviewitemseenit = listviewitemseenit;
    this.listviewitemseenitMiddle = listviewitemseenitMiddle;
    this.listviewitemseenitstatusblock = listviewitemseenitstatusblock;
    this.listviewitemseenitstatusblockMiddle = listviewitemseenitstatusblockMiddle;
    this.listviewitemsortblock = listviewitemsortblock;
    this.listviewitemsortfield = listviewitemsortfield;
    this.listviewitemsortimageview = listviewitemsortimageview;
    this.listviewitemtitle = listviewitemtitle;
    this.listviewitemyear = listviewitemyear;
    this.sortFieldLeftImageView = sortFieldLeftImageView;
    this.sortFieldLeftTextView = sortFieldLeftTextView;
    this.valueImageView = valueImageView;
    this.valueTextView = valueTextView;
  }

  @Override
  @NonNull
  public ListViewItemBooks getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means the root gets no layout params from a parent
    // and is not added to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, because inflate with attach set to true would return the
    // parent rather than the layout's root; passing parent still lets the root take layout params
    // from it.
    View root = inflater.inflate(R.layout.listviewitem, parent, false);
    // A true flag requires a non-null parent, since the root is added through parent.addView after
    // inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewitemBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so the code after the labeled block can name
    // whichever one was missing.
    int id;
    // Any break jumps past the return to the throw below; the block only completes normally by
    // returning a new binding.
    missingId: {
      id = R.id.collectionStatusView;
      // findChildViewById returns null when no view with this ID exists under rootView, which
      // triggers the break.
      View collectionStatusView = ViewBindings.findChildViewById(rootView, id);
      if (collectionStatusView == null) {
        break missingId;
      }

      id = R.id.listviewitemauthors;
      // The cast runs before the null check, so a view that has the right ID but the wrong class
      // throws ClassCastException instead of the missing-ID exception.
      TextView listviewitemauthors = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemauthors == null) {
        break missingId;
      }

      id = R.id.listviewitembarcode;
      TextView listviewitembarcode = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitembarcode == null) {
        break missingId;
      }

      id = R.id.listviewitemcollectionstatus;
      AppCompatImageView listviewitemcollectionstatus = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemcollectionstatus == null) {
        break missingId;
      }

      id = R.id.listviewitemcollectionstatus_middle;
      AppCompatImageView listviewitemcollectionstatusMiddle = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemcollectionstatusMiddle == null) {
        break missingId;
      }

      id = R.id.listviewitemcover;
      ImageView listviewitemcover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemcover == null) {
        break missingId;
      }

      // Lookups run in a fixed order and stop at the first absence. For example, if both
      // listviewitemcover and listviewitemyear are absent, the message names listviewitemcover
      // because it is checked earlier.
      id = R.id.listviewitemindex;
      TextView listviewitemindex = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemindex == null) {
        break missingId;
      }

      id = R.id.listviewitemindex_middle;
      TextView listviewitemindexMiddle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemindexMiddle == null) {
        break missingId;
      }

      id = R.id.listviewitemquantity;
      TextView listviewitemquantity = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemquantity == null) {
        break missingId;
      }

      id = R.id.listviewitemseenit;
      AppCompatImageView listviewitemseenit = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemseenit == null) {
        break missingId;
      }

      id = R.id.listviewitemseenit_middle;
      AppCompatImageView listviewitemseenitMiddle = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemseenitMiddle == null) {
        break missingId;
      }

      id = R.id.listviewitemseenitstatusblock;
      LinearLayout listviewitemseenitstatusblock = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemseenitstatusblock == null) {
        break missingId;
      }

      id = R.id.listviewitemseenitstatusblock_middle;
      LinearLayout listviewitemseenitstatusblockMiddle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemseenitstatusblockMiddle == null) {
        break missingId;
      }

      id = R.id.listviewitemsortblock;
      LinearLayout listviewitemsortblock = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemsortblock == null) {
        break missingId;
      }

      id = R.id.listviewitemsortfield;
      TextView listviewitemsortfield = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemsortfield == null) {
        break missingId;
      }

      id = R.id.listviewitemsortimageview;
      AppCompatImageView listviewitemsortimageview = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemsortimageview == null) {
        break missingId;
      }

      id = R.id.listviewitemtitle;
      TextView listviewitemtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemtitle == null) {
        break missingId;
      }

      id = R.id.listviewitemyear;
      TextView listviewitemyear = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (listviewitemyear == null) {
        break missingId;
      }

      id = R.id.sortFieldLeftImageView;
      AppCompatImageView sortFieldLeftImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (sortFieldLeftImageView == null) {
        break missingId;
      }

      id = R.id.sortFieldLeftTextView;
      TextView sortFieldLeftTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sortFieldLeftTextView == null) {
        break missingId;
      }

      id = R.id.valueImageView;
      ImageView valueImageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (valueImageView == null) {
        break missingId;
      }

      id = R.id.valueTextView;
      TextView valueTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueTextView == null) {
        break missingId;
      }

      // The root is cast only after all child lookups succeed, so a root that is not a
      // ListViewItemBooks fails here with ClassCastException, even when every child is present.
      return new ListviewitemBinding((ListViewItemBooks) rootView, collectionStatusView,
          listviewitemauthors, listviewitembarcode, listviewitemcollectionstatus,
          listviewitemcollectionstatusMiddle, listviewitemcover, listviewitemindex,
          listviewitemindexMiddle, listviewitemquantity, listviewitemseenit,
          listviewitemseenitMiddle, listviewitemseenitstatusblock,
          listviewitemseenitstatusblockMiddle, listviewitemsortblock, listviewitemsortfield,
          listviewitemsortimageview, listviewitemtitle, listviewitemyear, sortFieldLeftImageView,
          sortFieldLeftTextView, valueImageView, valueTextView);
    }
    // getResourceName expands the int ID into its full package:type/entry name, giving the message
    // a readable identifier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
