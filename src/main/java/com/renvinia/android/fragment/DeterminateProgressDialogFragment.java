/*
 * Builds a progress dialog in code: a vertical layout with message text, a horizontal bar and
 * small sub-message text, inside an AlertDialog. newInstance puts only the title and cancelable
 * flag in the arguments. The message, sub-message, maximum and listener go straight into fields.
 * onSaveInstanceState stores the text and progress values, and onCreateDialog reads them back
 * after recreation. Each setter stores its value and then calls updateViews, which writes only to
 * views that already exist.
 */
package com.renvinia.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * Progress dialog with a bar from 0 to a maximum, a message and a smaller sub-message. When
 * cancelable it has a Cancel button that reports to the OnCancelListener. Values set before the
 * views exist are kept and applied once they do.
 */
public class DeterminateProgressDialogFragment extends RoboORMSherlockDialogFragment {

    public interface OnCancelListener {
        void onProgressFragmentCancel(DeterminateProgressDialogFragment fragment);
    }

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_CANCELABLE = "ARG_CANCELABLE";
    private static final String STATE_MESSAGE = "STATE_MESSAGE";
    private static final String STATE_SUB_MESSAGE = "STATE_SUB_MESSAGE";
    private static final String STATE_PROGRESS = "STATE_PROGRESS";
    private static final String STATE_MAX_PROGRESS = "STATE_MAX_PROGRESS";

    private String mMessage = "";
    private String mSubMessage = "";
    private int mProgress = 0;
    private int mMaxProgress = 0;

    @Nullable private OnCancelListener mOnCancelListener;

    @Nullable private TextView mMessageTextView;
    @Nullable private TextView mSubMessageTextView;
    @Nullable private ProgressBar mProgressBar;

    public static DeterminateProgressDialogFragment newInstance(String title, String message, String subMessage, int maxProgress, boolean cancelable, @Nullable OnCancelListener onCancelListener) {
        DeterminateProgressDialogFragment fragment = new DeterminateProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        fragment.mMessage = message;
        fragment.mSubMessage = subMessage;
        fragment.mMaxProgress = maxProgress;
        fragment.mOnCancelListener = onCancelListener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Saved values replace whatever the fields hold. The listener is not saved, so after
        // recreation it is null until setOnCancelListener is called again.
        if (savedInstanceState != null) {
            mMessage = savedInstanceState.getString(STATE_MESSAGE, "");
            mSubMessage = savedInstanceState.getString(STATE_SUB_MESSAGE, "");
            mProgress = savedInstanceState.getInt(STATE_PROGRESS);
            mMaxProgress = savedInstanceState.getInt(STATE_MAX_PROGRESS);
        }

        Bundle args = getArguments();
        String title = args != null ? args.getString(ARG_TITLE) : null;
        // Missing arguments give a dialog with no title and no Cancel button.
        boolean cancelable = args != null && args.getBoolean(ARG_CANCELABLE);

        // Converts 20 dp to pixels. At density 2.0 this is 40 px, giving 40 px on the sides and 20
        // px at the top.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        mMessageTextView = new TextView(requireContext());
        layout.addView(mMessageTextView);

        // The horizontal style attribute gives a bar that shows setMax and setProgress as a filled
        // fraction.
        mProgressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        layout.addView(mProgressBar);

        mSubMessageTextView = new TextView(requireContext());
        mSubMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        layout.addView(mSubMessageTextView);

        // Pushes values set before the views existed, including those from newInstance, into the
        // new views.
        updateViews();

        // Back and outside taps never close it; only the Cancel button does.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setTitle(title).setView(layout);
        if (cancelable) {
            // As with any AlertDialog button, a tap also dismisses the dialog. The listener, if
            // one is set, is told afterwards.
            builder.setNegativeButton("Cancel", (DialogInterface dialog, int which) -> {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onProgressFragmentCancel(DeterminateProgressDialogFragment.this);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the four display values are saved here. Title and cancelable flag survive through
        // the arguments.
        outState.putString(STATE_MESSAGE, mMessage);
        outState.putString(STATE_SUB_MESSAGE, mSubMessage);
        outState.putInt(STATE_PROGRESS, mProgress);
        outState.putInt(STATE_MAX_PROGRESS, mMaxProgress);
    }

    /**
     * The null checks let setters run before onCreateDialog; the values then wait in the fields
     * until the views are made.
     */
    private void updateViews() {
        if (mMessageTextView != null) mMessageTextView.setText(mMessage);
        if (mSubMessageTextView != null) mSubMessageTextView.setText(mSubMessage);
        if (mProgressBar != null) {
            // Max is set before progress because ProgressBar clamps progress to the current max.
            // Raising the max from 10 to 100 with progress 50 would otherwise leave the bar at 10.
            mProgressBar.setMax(mMaxProgress);
            mProgressBar.setProgress(mProgress);
        }
    }

    public void setOnCancelListener(@Nullable OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        updateViews();
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        updateViews();
    }

    public void setMessage(String message) {
        mMessage = message;
        updateViews();
    }

    public void setSubMessage(String subMessage) {
        mSubMessage = subMessage;
        updateViews();
    }
}
