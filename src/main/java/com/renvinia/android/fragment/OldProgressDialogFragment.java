/*
 * Shows a progress dialog that can display a bar with a "progress/max" counter. Title, message,
 * maximum, progress and the cancelable and determinate flags live in the argument bundle.
 * setMessage and setProgress write to that bundle and update the views only if they exist, so
 * values set before onCreateDialog runs are applied when it reads the bundle. When cancelable, the
 * second back-key release only notifies the listener; the dialog itself is never cancelable, and
 * closing it is left to the listener.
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

public class OldProgressDialogFragment extends RoboORMSherlockDialogFragment {

	private static final String LOG = "OldProgressDialogFragment";

	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_MAXPROGRESS = "ARG_MAXPROGRESS";
	private static final String ARG_PROGRESS = "ARG_PROGRESS";
	private static final String ARG_DETERMINATE = "ARG_DETERMINATE";
	private static final String ARG_CANCELABLE = "ARG_CANCELABLE";

	private ProgressBar mProgressBar;
	private TextView mProgressTextView;
	/**
	 * Copied from the arguments in onCreateDialog and used only for the counter text; it stays 0
	 * until then.
	 */
	private int mMaxProgress = 0;
	private TextView mMessageTextView;
	private OldProgressDialogFragment.OnCancelListener mOnCancelListener;

	public interface OnCancelListener {
		void onProgressFragmentCancel(final OldProgressDialogFragment fragment);
	}

	public static OldProgressDialogFragment newInstance(final String title, final String message, final int maxProgress,
			final boolean cancelable, final boolean determinate, final OldProgressDialogFragment.OnCancelListener onCancelListener) {

		OldProgressDialogFragment fragment = new OldProgressDialogFragment();

		fragment.setOnCancelListener(onCancelListener);

		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_MAXPROGRESS, maxProgress);
		args.putBoolean(ARG_CANCELABLE, cancelable);
		args.putBoolean(ARG_DETERMINATE, determinate);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Gives a non-cancelable, indeterminate dialog with a maximum of 0 and no listener.
	 */
	public static OldProgressDialogFragment newInstance(final String title, final String message) {

		return newInstance(title, message, 0, false, false, null);
	}

	public void setMessage(final String message) {

		getArguments().putString(ARG_MESSAGE, message);

		if (mMessageTextView != null) {
			mMessageTextView.setText(message);
		}
	}

	public void setOnCancelListener(final OldProgressDialogFragment.OnCancelListener onCancelListener) {

		mOnCancelListener = onCancelListener;
	}

	/**
	 * For example, progress 3 with a maximum of 10 shows "3/10". Before onCreateDialog runs, only
	 * the bundle changes, because both views are still null.
	 */
	public void setProgress(final int progress) {

		getArguments().putInt(ARG_PROGRESS, progress);

		if (mProgressBar != null) {
			mProgressBar.setProgress(progress);
		}
		if (mProgressTextView != null) {
			mProgressTextView.setText("" + progress + "/" + mMaxProgress);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final String title = getArguments().getString(ARG_TITLE);
		final String message = getArguments().getString(ARG_MESSAGE);
		final boolean cancelable = getArguments().getBoolean(ARG_CANCELABLE);
		final boolean determinate = getArguments().getBoolean(ARG_DETERMINATE);
		// This is 0 when setProgress was never called, since a missing int key reads as 0.
		final int progress = getArguments().getInt(ARG_PROGRESS);

		mMaxProgress = getArguments().getInt(ARG_MAXPROGRESS);

		LinearLayout progressFragmentContent = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_determinate_progress,
				null);

		mMessageTextView = (TextView) progressFragmentContent.findViewById(R.id.progress_message);
		mProgressBar = (ProgressBar) progressFragmentContent.findViewById(R.id.progress_bar);
		mProgressTextView = (TextView) progressFragmentContent.findViewById(R.id.progress_info);

		// This resets the bar and counter to 0, which also writes 0 into the bundle, before the
		// saved value read above is restored.
		setProgress(0);

		// The maximum is set before the saved progress is restored because the bar clamps progress
		// to its current maximum. Otherwise a saved 150 would be cut to the default of 100.
		mProgressBar.setMax(mMaxProgress);
		setProgress(progress);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(progressFragmentContent);

		if (StringUtils.isNotEmpty(title)) {
			builder.setTitle(title);
		}

		if (StringUtils.isNotEmpty(message)) {
			mMessageTextView.setText(message);
		} else {
			mMessageTextView.setText(null);
		}

		// In indeterminate mode both the bar and the counter are hidden, leaving only the message.
		if (determinate) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressTextView.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
			mProgressTextView.setVisibility(View.GONE);
		}

		if (cancelable) {
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				private boolean backPressed = false;

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					boolean handled = false;

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if (!backPressed) {
								backPressed = true;

								CLZSnackBar.showSnackBar(getActivity(), "Press the back button again to abort", 0);

								handled = true;
							} else {
								// The second press neither dismisses nor consumes the key, so back
								// falls through to the dialog, which ignores it because it is
								// non-cancelable.
								if (mOnCancelListener != null) {
									mOnCancelListener.onProgressFragmentCancel(OldProgressDialogFragment.this);
								}
							}
						}
					}
					return handled;
				}
			});
		}
		// These are applied whatever the cancelable flag is, so the system never closes the dialog
		// on back or an outside touch.
		setCancelable(false);
		builder.setCancelable(false);

		return builder.create();
	}

}
