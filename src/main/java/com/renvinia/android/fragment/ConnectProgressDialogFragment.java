/*
 * Non-cancelable progress dialog for a running sync, showing a title, a message, and either a
 * determinate bar or an indeterminate spinner. The setters store each value in a field and push it
 * to the views only when they exist. Callers may therefore use them before or after the dialog is
 * built, because onCreateDialog applies the stored fields. onSaveInstanceState and onCreateDialog
 * round-trip the same five values across recreation. Back must be pressed twice to abort: the
 * first press shows a warning and the second dismisses the dialog and notifies the cancel
 * listener.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.util.CLZSnackBar;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class ConnectProgressDialogFragment extends RoboORMSherlockDialogFragment {

  private static final String LOG = ConnectProgressDialogFragment.class.getSimpleName();

  private static final String INSTANCE_STATE_MESSAGE = "INSTANCE_STATE_MESSAGE";
  private static final String INSTANCE_STATE_PROGRESS = "INSTANCE_STATE_PROGRESS";
  private static final String INSTANCE_STATE_MAX_PROGRESS = "INSTANCE_STATE_MAX_PROGRESS";
  private static final String INSTANCE_STATE_DETERMINATE = "INSTANCE_STATE_DETERMINATE";
  private static final String INSTANCE_STATE_TITLE = "INSTANCE_STATE_TITLE";

  /**
   * These defaults apply when the dialog is shown with no setter calls and no saved state.
   */
  private String mCurrentMessage = "";
  private String mCurrentTitle = "";
  private int mProgress = 0;
  private int mMaxProgress = 0;
  private boolean mDeterminate = false;

  /**
   * Read into the builder when the dialog is created and again by the back-key handler, so setting
   * it after creation affects only the back-key path.
   */
  private DialogInterface.OnCancelListener mOnCancelListener;
  private AlertDialog mAlertDialog;
  private TextView mTextView;
  private ProgressBar mProgressBar;
  private ProgressBar mProgressSpinner;

  public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
    mOnCancelListener = onCancelListener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // On recreation the saved values replace the defaults; a missing title or message becomes
    // null, which the title fallback below tolerates.
    if (savedInstanceState != null) {
      mCurrentMessage = savedInstanceState.getString(INSTANCE_STATE_MESSAGE);
      mProgress = savedInstanceState.getInt(INSTANCE_STATE_PROGRESS);
      mMaxProgress = savedInstanceState.getInt(INSTANCE_STATE_MAX_PROGRESS);
      mDeterminate = savedInstanceState.getBoolean(INSTANCE_STATE_DETERMINATE);
      mCurrentTitle = savedInstanceState.getString(INSTANCE_STATE_TITLE);
    }

    // Inflated with no parent because the AlertDialog supplies the container via setView.
    final LinearLayout dialogView = (LinearLayout) getActivity().getLayoutInflater().inflate(
                                      R.layout.dialog_fragment_connect_progress, null);

    mProgressBar = (ProgressBar) dialogView.findViewById(R.id.connect_progress_bar);
    mProgressSpinner = (ProgressBar) dialogView.findViewById(R.id.connect_progress_spinner);
    mTextView = (TextView) dialogView.findViewById(R.id.connect_progress_message);

    // Max is set before progress because ProgressBar clamps progress to the current max. With max
    // 500 and progress 250, setting progress first against the default max of 100 would store 100.
    setText(mCurrentMessage);
    mProgressBar.setMax(mMaxProgress);
    mProgressBar.setProgress(mProgress);

    // The fragment and the dialog are both non-cancelable, so outside touches and the default back
    // handling never close it; only the key listener below can abort.
    setCancelable(false);

    setDeterminate(mDeterminate);

    // A null or empty title falls back to "Working...".
    mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(StringUtils.isNotEmpty(mCurrentTitle) ? mCurrentTitle : "Working...")
        .setView(dialogView).setCancelable(false).setOnCancelListener(mOnCancelListener).setOnKeyListener(new DialogInterface.OnKeyListener() {
          // The flag is never reset, so after the first warning any later back press aborts; a
          // recreated dialog starts with a fresh flag.
          private boolean backPressed = false;

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Reacting only to ACTION_UP makes one physical press count once rather than twice,
            // once for down and once for up.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

              if (backPressed == false) {
                backPressed = true;
                CLZSnackBar.showSnackBar(getActivity(), "Connect sync is still running... Press the back button again to abort",
                                   0);
                return true;
              } else { // 2nd back dismisses the dialog and notifies the cancel listener
                // Because the dialog is non-cancelable, its own cancel listener does not fire on
                // dismiss, so the listener is called by hand here.
                dismiss();

                if (mOnCancelListener != null) {
                  mOnCancelListener.onCancel(dialog);
                }
                return false;
              }

            }
            return false;
          }
        }).create();

    return mAlertDialog;

  }

  public void setText(String text) {
    mCurrentMessage = text;
    if (mTextView != null) {
      mTextView.setText(mCurrentMessage);
    }
  }

  /**
   * Before the dialog exists the title is only stored and is picked up by the builder in
   * onCreateDialog.
   */
  public void setTitle(String title) {
    mCurrentTitle = title;
    if (mAlertDialog != null) {
      mAlertDialog.setTitle(mCurrentTitle);
    }
  }

  public void setProgress(int progress) {
    mProgress = progress;
    if (mProgressBar != null) {
      mProgressBar.setProgress(mProgress);
    }
  }

  public void setMaxProgress(int maxProgress) {
    mMaxProgress = maxProgress;
    if (mProgressBar != null) {
      mProgressBar.setMax(mMaxProgress);
    }
  }

  /**
   * Views are switched only when both bars exist; before onCreateDialog the flag is just stored
   * and applied there.
   */
  public void setDeterminate(boolean determinate) {
    mDeterminate = determinate;
    if (mProgressBar != null && mProgressSpinner != null) {
      if (determinate) {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressSpinner.setVisibility(View.GONE);
      } else {
        mProgressBar.setVisibility(View.GONE);
        mProgressSpinner.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putString(INSTANCE_STATE_MESSAGE, mCurrentMessage);
    outState.putInt(INSTANCE_STATE_PROGRESS, mProgress);
    outState.putInt(INSTANCE_STATE_MAX_PROGRESS, mMaxProgress);
    outState.putBoolean(INSTANCE_STATE_DETERMINATE, mDeterminate);
    outState.putString(INSTANCE_STATE_TITLE, mCurrentTitle);
  }
}
