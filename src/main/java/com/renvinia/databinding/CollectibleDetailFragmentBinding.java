/*
 * Binds the detail screen layout: a FrameLayout root that holds a backdrop area (container, image
 * and overlay), a content frame with a RecyclerView, two spacer-like views, and a bottom toolbar
 * with action and edit buttons. The inflate overloads create the tree and pass it to bind. bind
 * resolves each child by app id in alphabetical field order and throws on the first one missing,
 * so a returned holder has every field non-null. The root is stored twice, as rootView and as
 * collectibledetailsfragmentRoot.
 */
package com.renvinia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.R;

public final class CollectibleDetailFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final FrameLayout backdropContainer;

  @NonNull
  public final ImageView backdropImageView;

  /**
   * Typed as plain View, so bind applies no cast and any view type with this id is accepted.
   */
  @NonNull
  public final View backdropOverlay;

  @NonNull
  public final LinearLayout bottomtoolbar;

  /**
   * Same object as rootView; bind fills it from the root itself, not from a lookup.
   */
  @NonNull
  public final FrameLayout collectibledetailsfragmentRoot;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final Button editButton;

  /**
   * Plain View like flexibleView2, so only its presence under the root is checked.
   */
  @NonNull
  public final View flexibleView1;

  @NonNull
  public final View flexibleView2;

  @NonNull
  public final RecyclerView recyclerView;

  private CollectibleDetailFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull Button actionButton, @NonNull FrameLayout backdropContainer,
      @NonNull ImageView backdropImageView, @NonNull View backdropOverlay,
      @NonNull LinearLayout bottomtoolbar, @NonNull FrameLayout collectibledetailsfragmentRoot,
      @NonNull FrameLayout content, @NonNull Button editButton, @NonNull View flexibleView1,
      @NonNull View flexibleView2, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.backdropContainer = backdropContainer;
    this.backdropImageView = backdropImageView;
    this.backdropOverlay = backdropOverlay;
    this.bottomtoolbar = bottomtoolbar;
    this.collectibledetailsfragmentRoot = collectibledetailsfragmentRoot;
    this.content = content;
    this.editButton = editButton;
    this.flexibleView1 = flexibleView1;
    this.flexibleView2 = flexibleView2;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CollectibleDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CollectibleDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; with attachToParent true it must be non-null
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.collectible_detail_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CollectibleDetailFragmentBinding bind(@NonNull View rootView) {
    // Lookups run in the order of the fields. If, say, both editButton and recyclerView were
    // missing, actionButton through content would be found, the check on editButton would throw
    // first, and recyclerView would never be searched.
    Button actionButton = (Button) ViewBindings.findChildViewById(rootView, R.id.actionButton);
    if (actionButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.actionButton)));
    }

    // findChildViewById searches under the root, so an id placed only on the root itself is not
    // found here.
    FrameLayout backdropContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.backdropContainer);
    if (backdropContainer == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.backdropContainer)));
    }

    ImageView backdropImageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.backdropImageView);
    if (backdropImageView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.backdropImageView)));
    }

    // No cast, because the field is declared as View.
    View backdropOverlay = ViewBindings.findChildViewById(rootView, R.id.backdropOverlay);
    if (backdropOverlay == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.backdropOverlay)));
    }

    LinearLayout bottomtoolbar = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.bottomtoolbar);
    if (bottomtoolbar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.bottomtoolbar)));
    }

    // Bound by casting the root rather than by id lookup, so it cannot fail with a missing-view
    // message, only with ClassCastException if the root is not a FrameLayout.
    FrameLayout collectibledetailsfragmentRoot = (FrameLayout) rootView;

    // The app id content is looked up under the root; a view of another type than FrameLayout
    // makes the cast throw.
    FrameLayout content = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.content);
    if (content == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.content)));
    }

    Button editButton = (Button) ViewBindings.findChildViewById(rootView, R.id.editButton);
    if (editButton == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.editButton)));
    }

    View flexibleView1 = ViewBindings.findChildViewById(rootView, R.id.flexibleView1);
    if (flexibleView1 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.flexibleView1)));
    }

    View flexibleView2 = ViewBindings.findChildViewById(rootView, R.id.flexibleView2);
    if (flexibleView2 == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.flexibleView2)));
    }

    // The last lookup; reaching the constructor means all ten child lookups succeeded.
    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recyclerView);
    if (recyclerView == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(R.id.recyclerView)));
    }

    // rootView and collectibledetailsfragmentRoot get the same instance, so changes through either
    // one affect the same view.
    return new CollectibleDetailFragmentBinding((FrameLayout) rootView, actionButton,
        backdropContainer, backdropImageView, backdropOverlay, bottomtoolbar,
        collectibledetailsfragmentRoot, content, editButton, flexibleView1, flexibleView2,
        recyclerView);
  }
}
