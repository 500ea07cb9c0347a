/*
 * Base dialog fragment that asks the user what to do with one search result. onCreateDialog
 * inflates a layout with a message and a checkbox, and takes the message from getMessage on the
 * stored result. It takes the title and buttons from subclass hooks. The search result, the
 * has-more flag and the app constants are read only while the dialog is built, so their setters
 * must be called before the dialog is shown. Dismissing the dialog while mDidProcessUserInput is
 * still false cancels the search results service. A button handler that sets the flag first keeps
 * the service running.
 */
package com.renvinia.android.add;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.renvinia.R;
import com.renvinia.android.AppConstants;
import com.renvinia.android.CoreSearchResult;
import com.renvinia.android.fragment.RoboORMSherlockDialogFragment;

public abstract class QueryFragment extends RoboORMSherlockDialogFragment {

  private AddSearchResultsService searchResultsService;

  private AppConstants mAppConstants;
  private CheckBox mCheckBox;
  private TextView mAddAnywayTextView;
  /**
   * Must be set to true by whatever handles the user's choice, or dismissal will cancel the
   * pending search work.
   */
  private boolean mDidProcessUserInput;
  /**
   * Decides whether the "do this for all following" checkbox is shown; it is read only when the
   * dialog is created.
   */
  private boolean mHasMore;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
    LayoutInflater inflater = this.requireActivity().getLayoutInflater();
    View view = inflater.inflate(R.layout.fragment_dialog_addanyway_movetocollection, null);

    TextView textView = view.findViewById(android.R.id.text1);
    assert textView != null;
    mAddAnywayTextView = textView;
    // Passes the result as stored at creation time, which is null if setSearchResult was never
    // called.
    mAddAnywayTextView.setText(getMessage(searchResult));

    View findViewById = view.findViewById(android.R.id.checkbox);
    assert findViewById != null;
    mCheckBox = (CheckBox)findViewById;
    mCheckBox.setText(
      "Do this for all following "
        + (mAppConstants != null
          ? mAppConstants.collNameLowerCaseForCount(10)
          : null)
    );
    if (mCheckBox != null) {
      mCheckBox.setVisibility(mHasMore ? View.VISIBLE : View.GONE);
    }

    builder.setView(view);
    builder.setTitle(getTitle());

    this.configureButtons(builder);
    // The listener covers every way the dialog closes, including back and outside taps, so skipped
    // input always reaches the cancel check.
    this.setOnDismissListener((e) -> {
      if (!mDidProcessUserInput && searchResultsService != null) {
        searchResultsService.cancel();
      }
    });

    return builder.create();
  }

  /**
   * Called before create(), so buttons added to the builder here become part of the returned
   * dialog.
   */
  public abstract void configureButtons(@NonNull AlertDialog.Builder builder);

  public abstract String getMessage(CoreSearchResult searchResult);

  public abstract String getTitle();

  //region getters & setters

  @Nullable
  public final TextView getMAddAnywayTextView() {
    return mAddAnywayTextView;
  }

  public final void setMAddAnywayTextView(@Nullable TextView addAnywayTextView) {
    mAddAnywayTextView = addAnywayTextView;
  }

  @Nullable
  public final AppConstants getMAppConstants() {
    return mAppConstants;
  }

  public final void setMAppConstants(@Nullable AppConstants appConstants) {
    mAppConstants = appConstants;
  }

  @Nullable
  public final CheckBox getMCheckBox() {
    return mCheckBox;
  }

  public final void setMCheckBox(@Nullable CheckBox checkBox) {
    mCheckBox = checkBox;
  }

  public final boolean getMDidProcessUserInput() {
    return mDidProcessUserInput;
  }

  public final void setMDidProcessUserInput(boolean didProcessUserInput) {
    mDidProcessUserInput = didProcessUserInput;
  }

  public final boolean getMHasMore() {
    return mHasMore;
  }

  public final void setMHasMore(boolean hasMore) {
    mHasMore = hasMore;
  }

  public final AddSearchResultsService getSearchResultsService() {
    return searchResultsService;
  }

  public final void setSearchResultsService(AddSearchResultsService service) {
    searchResultsService = service;
  }

  private CoreSearchResult searchResult;

  public final CoreSearchResult getSearchResult() {
    return searchResult;
  }

  public final void setSearchResult(CoreSearchResult result) {
    searchResult = result;
  }

  /**
   * Writes the same field as setMHasMore; either setter affects checkbox visibility.
   */
  public final void setHasMore(boolean hasMore) {
    mHasMore = hasMore;
  }

  //endregion
}
