/*
 * Binds the views of the fragment_cloudv2 layout to typed public fields, so callers reach them
 * without doing their own lookups. An instance comes either from inflate, which builds the layout
 * and passes its root to bind, or from bind directly with a view tree the caller already holds.
 * bind looks up fifteen required children by id in a fixed order and builds the object only when
 * every lookup succeeds. The first lookup that fails ends the search and is reported by resource
 * name in a NullPointerException. Instances keep only view references and no other state, so each
 * field points into the tree that was passed to bind.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;
import com.renvinia.android.view.SyncProgressBar;
import com.google.android.material.button.MaterialButton;

/**
 * Silences unused-field warnings, because callers may touch only some of the public view fields.
 */
@SuppressWarnings("UnusedDeclaration")
public final class FragmentCloudv2Binding implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout; getRoot returns this same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox autoSyncCheckBox;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final MaterialButton clearCloudButton;

  @NonNull
  public final MaterialButton greenCloseButton;

  @NonNull
  public final SyncProgressBar imageProgressBar;

  @NonNull
  public final RecyclerView logRecyclerView;

  @NonNull
  public final TextView numCloudAddEditTextView;

  @NonNull
  public final TextView numCloudDeleteTextView;

  @NonNull
  public final TextView numLocalAddEditTextView;

  @NonNull
  public final TextView numLocalDeleteTextView;

  /**
   * Not found by id: bind fills it with the root view itself, so it is the same object as rootView
   * and getRoot().
   */
  @NonNull
  public final FrameLayout rootFrameLayout;

  @NonNull
  public final ProgressBar spinningProgressBar;

  @NonNull
  public final MaterialButton syncButton;

  @NonNull
  public final SyncProgressBar syncProgressBar;

  @NonNull
  public final TextView syncWarningTextView;

  @NonNull
  public final TextView visitYourCloudTextView;

  /**
   * Private, so bind is the only way to build an instance; bind calls this only after every view
   * has been found, which lets every field be non-null.
   */
  private FragmentCloudv2Binding(@NonNull FrameLayout rootView, @NonNull CheckBox autoSyncCheckBox,
      @NonNull LinearLayout bottomBar, @NonNull MaterialButton clearCloudButton,
      @NonNull MaterialButton greenCloseButton, @NonNull SyncProgressBar imageProgressBar,
      @NonNull RecyclerView logRecyclerView, @NonNull TextView numCloudAddEditTextView,
      @NonNull TextView numCloudDeleteTextView, @NonNull TextView numLocalAddEditTextView,
      @NonNull TextView numLocalDeleteTextView, @NonNull FrameLayout rootFrameLayout,
      @NonNull ProgressBar spinningProgressBar, @NonNull MaterialButton syncButton,
      @NonNull SyncProgressBar syncProgressBar, @NonNull TextView syncWarningTextView,
      @NonNull TextView visitYourCloudTextView) {
    this.rootView = rootView;
    this.autoSyncCheckBox = autoSyncCheckBox;
    this.bottomBar = bottomBar;
    this.clearCloudButton = clearCloudButton;
    this.greenCloseButton = greenCloseButton;
    this.imageProgressBar = imageProgressBar;
    this.logRecyclerView = logRecyclerView;
    this.numCloudAddEditTextView = numCloudAddEditTextView;
    this.numCloudDeleteTextView = numCloudDeleteTextView;
    this.numLocalAddEditTextView = numLocalAddEditTextView;
    this.numLocalDeleteTextView = numLocalDeleteTextView;
    this.rootFrameLayout = rootFrameLayout;
    this.spinningProgressBar = spinningProgressBar;
    this.syncButton = syncButton;
    this.syncProgressBar = syncProgressBar;
    this.syncWarningTextView = syncWarningTextView;
    this.visitYourCloudTextView = visitYourCloudTextView;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attach; the returned root has no parent,
   * and the caller must add it to a hierarchy.
   */
  @NonNull
  public static FragmentCloudv2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCloudv2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params from its
    // layout_ attributes. Attaching is always false here and is done by hand below, so bind
    // receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_cloudv2, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException;
    // a null parent is fine when it is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree, not only one from inflate, but the root must be a FrameLayout that
   * contains every required id, or this method throws.
   */
  @NonNull
  public static FragmentCloudv2Binding bind(@NonNull View rootView) {
    // Set before each lookup so that after a break it still holds the id of the view that was not
    // found.
    int id;
    // A labeled block used as a forward jump: any failed lookup breaks out to the error path
    // below, and only a full pass reaches the return inside. Because the checks run in this order,
    // if several views are missing only the earliest one is reported.
    missingId: {
      id = R.id.autoSyncCheckBox;
      CheckBox autoSyncCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (autoSyncCheckBox == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.clearCloudButton;
      MaterialButton clearCloudButton = ViewBindings.findChildViewById(rootView, id);
      if (clearCloudButton == null) {
        break missingId;
      }

      id = R.id.greenCloseButton;
      MaterialButton greenCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (greenCloseButton == null) {
        break missingId;
      }

      id = R.id.imageProgressBar;
      SyncProgressBar imageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (imageProgressBar == null) {
        break missingId;
      }

      id = R.id.logRecyclerView;
      RecyclerView logRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (logRecyclerView == null) {
        break missingId;
      }

      id = R.id.numCloudAddEditTextView;
      TextView numCloudAddEditTextView = ViewBindings.findChildViewById(rootView, id);
      if (numCloudAddEditTextView == null) {
        break missingId;
      }

      id = R.id.numCloudDeleteTextView;
      TextView numCloudDeleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (numCloudDeleteTextView == null) {
        break missingId;
      }

      id = R.id.numLocalAddEditTextView;
      TextView numLocalAddEditTextView = ViewBindings.findChildViewById(rootView, id);
      if (numLocalAddEditTextView == null) {
        break missingId;
      }

      id = R.id.numLocalDeleteTextView;
      TextView numLocalDeleteTextView = ViewBindings.findChildViewById(rootView, id);
      if (numLocalDeleteTextView == null) {
        break missingId;
      }

      // The root itself becomes rootFrameLayout. If the root is another type, this cast throws
      // ClassCastException, not the missing-view error, and it does so only after the ten lookups
      // above have passed.
      FrameLayout rootFrameLayout = (FrameLayout) rootView;

      id = R.id.spinningProgressBar;
      ProgressBar spinningProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (spinningProgressBar == null) {
        break missingId;
      }

      id = R.id.syncButton;
      MaterialButton syncButton = ViewBindings.findChildViewById(rootView, id);
      if (syncButton == null) {
        break missingId;
      }

      id = R.id.syncProgressBar;
      SyncProgressBar syncProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressBar == null) {
        break missingId;
      }

      id = R.id.syncWarningTextView;
      TextView syncWarningTextView = ViewBindings.findChildViewById(rootView, id);
      if (syncWarningTextView == null) {
        break missingId;
      }

      id = R.id.visitYourCloudTextView;
      TextView visitYourCloudTextView = ViewBindings.findChildViewById(rootView, id);
      if (visitYourCloudTextView == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found their view; the root is cast again for the
      // private rootView field.
      return new FragmentCloudv2Binding((FrameLayout) rootView, autoSyncCheckBox, bottomBar,
          clearCloudButton, greenCloseButton, imageProgressBar, logRecyclerView,
          numCloudAddEditTextView, numCloudDeleteTextView, numLocalAddEditTextView,
          numLocalDeleteTextView, rootFrameLayout, spinningProgressBar, syncButton,
          syncProgressBar, syncWarningTextView, visitYourCloudTextView);
    }
    // getResourceName gives the full name in package:type/entry form, for example
    // com.renvinia:id/syncButton, which reads better in the message than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers write no try block, and the message names only
    // the first missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
