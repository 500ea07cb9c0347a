/*
 * Binds the fragment_manage_pick_list_boxset layout, whose LinearLayout root holds eleven required
 * children: three FrameLayouts, two TextInputEditText fields, a ScrollView, two LinearLayouts, a
 * RecyclerView, a TabLayout and a TextView. bind finds them in a fixed order and either builds the
 * binding or throws a NullPointerException naming the first ID it could not find. Both inflate
 * overloads end in bind.
 */
package com.renvinia.javamobile.android.books.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renvinia.javamobile.android.books.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentManagePickListBoxsetBinding implements ViewBinding {
  /**
   * The root, returned by getRoot and cast to LinearLayout in bind only after every child lookup
   * has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout editDateContainer;

  @NonNull
  public final FrameLayout editIsbnContainer;

  @NonNull
  public final FrameLayout framelayout;

  /**
   * Field names are the layout IDs with each underscore dropped and the following letter
   * capitalized. For example, mpl_displayname becomes mplDisplayname, while the lookup in bind
   * still uses R.id.mpl_displayname.
   */
  @NonNull
  public final TextInputEditText mplDisplayname;

  @NonNull
  public final TextInputEditText mplSortname;

  /**
   * Typed ScrollView, unlike panel2 and panel3, which are LinearLayouts. A view of another class
   * under the panel1 ID fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final ScrollView panel1;

  @NonNull
  public final LinearLayout panel2;

  @NonNull
  public final LinearLayout panel3;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView warningmsg;

  /**
   * Private; only bind calls it, after checking every argument for null.
   */
  private FragmentManagePickListBoxsetBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout editDateContainer, @NonNull FrameLayout editIsbnContainer,
      @NonNull FrameLayout framelayout, @NonNull TextInputEditText mplDisplayname,
      @NonNull TextInputEditText mplSortname, @NonNull ScrollView panel1,
      @NonNull LinearLayout panel2, @NonNull LinearLayout panel3, @NonNull RecyclerView recyclerView,
      @NonNull TabLayout tabLayout, @NonNull TextView warningmsg) {
    this.rootView = rootView;
    this.editDateContainer = editDateContainer;
    this.editIsbnContainer = editIsbnContainer;
    this.framelayout = framelayout;
    this.mplDisplayname = mplDisplayname;
    this.mplSortname = mplSortname;
    this.panel1 = panel1;
    this.panel2 = panel2;
    this.panel3 = panel3;
    this.recyclerView = recyclerView;
    this.tabLayout = tabLayout;
    this.warningmsg = warningmsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManagePickListBoxsetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root always joins the parent through addView rather than through the inflater. When
   * attachToParent is true, parent must not be null.
   */
  @NonNull
  public static FragmentManagePickListBoxsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_manage_pick_list_boxset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManagePickListBoxsetBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // A failed lookup breaks out of this block with id holding the sought ID. Reaching the end of
    // the block means all eleven children were found.
    missingId: {
      id = R.id.editDateContainer;
      FrameLayout editDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (editDateContainer == null) {
        break missingId;
      }

      id = R.id.editIsbnContainer;
      FrameLayout editIsbnContainer = ViewBindings.findChildViewById(rootView, id);
      if (editIsbnContainer == null) {
        break missingId;
      }

      id = R.id.framelayout;
      FrameLayout framelayout = ViewBindings.findChildViewById(rootView, id);
      if (framelayout == null) {
        break missingId;
      }

      id = R.id.mpl_displayname;
      TextInputEditText mplDisplayname = ViewBindings.findChildViewById(rootView, id);
      if (mplDisplayname == null) {
        break missingId;
      }

      id = R.id.mpl_sortname;
      TextInputEditText mplSortname = ViewBindings.findChildViewById(rootView, id);
      if (mplSortname == null) {
        break missingId;
      }

      id = R.id.panel1;
      ScrollView panel1 = ViewBindings.findChildViewById(rootView, id);
      if (panel1 == null) {
        break missingId;
      }

      id = R.id.panel2;
      LinearLayout panel2 = ViewBindings.findChildViewById(rootView, id);
      if (panel2 == null) {
        break missingId;
      }

      id = R.id.panel3;
      LinearLayout panel3 = ViewBindings.findChildViewById(rootView, id);
      if (panel3 == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.warningmsg;
      TextView warningmsg = ViewBindings.findChildViewById(rootView, id);
      if (warningmsg == null) {
        break missingId;
      }

      return new FragmentManagePickListBoxsetBinding((LinearLayout) rootView, editDateContainer,
          editIsbnContainer, framelayout, mplDisplayname, mplSortname, panel1, panel2, panel3,
          recyclerView, tabLayout, warningmsg);
    }
    // The name is the layout ID, not the field. For example, an absent mpl_sortname gives a
    // message ending in :id/mpl_sortname rather than mplSortname.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception reports only the first absent view in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
