/*
 * Shows a dialog listing strings from the fragment arguments and reports either the tapped index
 * or a cancel to a listener. newInstance stores the title and items in a Bundle and sets the
 * listener on the instance, and onCreateDialog reads the Bundle back when the dialog is built. The
 * listener is held only in a field, not in the arguments, so a fragment the system recreates has
 * no listener until setOnSingleChoiceListener is called again.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class SingleChoiceDialogFragment extends RoboORMSherlockDialogFragment
{
	@SuppressWarnings("unused")
	private static final String LOG = SingleChoiceDialogFragment.class.getSimpleName();

	private static final String ARGS_TITLE = "ARGS_TITLE";
	private static final String ARGS_OPTIONS = "ARGS_OPTIONS";

	/**
	 * Null means item taps and cancels are ignored.
	 */
	private OnSingleChoiceListener mOnSingleChoiceListener;

	public interface OnSingleChoiceListener
	{
		public void onItemClick(SingleChoiceDialogFragment dialogFragment, int index);
		public void onSingleChoiceCanceled(SingleChoiceDialogFragment dialogFragment);
	}

	// MAKE SURE TITLE CAN BE NULL!!
	public static SingleChoiceDialogFragment newInstance(OnSingleChoiceListener onSingleChoiceListener, @Nullable String title, String[] items)
	{
		SingleChoiceDialogFragment singleChoiceDialogFragment = new SingleChoiceDialogFragment();
		singleChoiceDialogFragment.setOnSingleChoiceListener(onSingleChoiceListener);

		Bundle args = new Bundle();
		args.putString(ARGS_TITLE, title);
		args.putStringArray(ARGS_OPTIONS, items);

		singleChoiceDialogFragment.setArguments(args);

		return singleChoiceDialogFragment;
	}

	/**
	 * Runs on back press or a touch outside the dialog; an item tap goes through onItemClick
	 * instead.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);

		if (mOnSingleChoiceListener != null)
			mOnSingleChoiceListener.onSingleChoiceCanceled(this);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A null or empty title both fail isNotEmpty, so the dialog then shows no title bar.
		String title = getArguments().getString(ARGS_TITLE);
		String[] items = getArguments().getStringArray(ARGS_OPTIONS);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (StringUtils.isNotEmpty(title))
		{
			builder.setTitle(title);
		}

		// With a null array the dialog shows no list and can only be cancelled.
		if (items != null)
		{
			// which is the zero-based position in items, so tapping the second of ["A", "B", "C"]
			// reports index 1.
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (mOnSingleChoiceListener != null)
						mOnSingleChoiceListener.onItemClick(SingleChoiceDialogFragment.this, which);
				}
			});
		}

		// Fragment and dialog are both made cancelable so back press and outside touches reach
		// onCancel.
		setCancelable(true);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		return dialog;
	}

	public void setOnSingleChoiceListener(OnSingleChoiceListener onSingleChoiceListener)
	{
		mOnSingleChoiceListener = onSingleChoiceListener;
	}
}
