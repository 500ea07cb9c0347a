/*
 * Builds an alert dialog with an optional title, optional message and up to three buttons from
 * strings kept in the fragment arguments, and forwards each button click to an
 * OnButtonClickListener. Every newInstance overload funnels into the seven-argument one, which
 * writes the captions and cancelable flag to a Bundle but keeps the listener only in a field.
 * bindListener looks up an already added instance by tag so a caller can attach a listener again
 * to an instance the FragmentManager restored. Both show overloads return without showing anything
 * once the fragment manager has saved its state.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class ThreeButtonDialogFragment extends RoboORMSherlockDialogFragment
{
	@SuppressWarnings("unused")
	private static final String LOG = ThreeButtonDialogFragment.class.getSimpleName();

	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_POSITIVE = "ARG_POSITIVE";
	private static final String ARG_NEUTRAL = "ARG_NEUTRAL";
	private static final String ARG_NEGATIVE = "ARG_NEGATIVE";
	private static final String ARG_CANCELABLE = "ARG_CANCELABLE";

	/**
	 * Null means button clicks only close the dialog.
	 */
	private OnButtonClickListener mOnButtonClickListener;

	public interface OnButtonClickListener
	{
		public void onPositiveButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment);
		public void onNeutralButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment);
		public void onNegativeButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment);
	}

	/**
	 * Adapter for callers that only handle the positive button; neutral and negative clicks do
	 * nothing.
	 */
	public static abstract class OnPositiveButtonClickListener implements OnButtonClickListener
	{
		@Override
		public abstract void onPositiveButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment);
		@Override
		public void onNeutralButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment) { }
		@Override
		public void onNegativeButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment) { }
	}
	
	/**
	 * Maps positive to onYesClicked and negative to onNoClicked; a neutral button shown with this
	 * listener only closes the dialog.
	 */
	public static abstract class OnYesNoClickListener implements OnButtonClickListener
	{
		public abstract void onYesClicked(ThreeButtonDialogFragment threeButtonDialogFragment);
		public abstract void onNoClicked(ThreeButtonDialogFragment threeButtonDialogFragment);
		
		@Override
		public void onPositiveButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment)
		{
			onYesClicked(threeButtonDialogFragment);
		}
		
		@Override
		public void onNeutralButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment)
		{
		}
		
		@Override
		public void onNegativeButtonClicked(ThreeButtonDialogFragment threeButtonDialogFragment)
		{
			onNoClicked(threeButtonDialogFragment);
		}
	}
	
	// static method to bind a new OnButtonClickListener
	public static boolean bindListener(FragmentManager fragmentManager, String tag, OnButtonClickListener listener)
	{
		// Whatever fragment is registered under the tag must be a ThreeButtonDialogFragment or the
		// cast throws ClassCastException. When nothing is registered the method returns false and
		// the listener is not kept anywhere.
		ThreeButtonDialogFragment threeButtonDialogFragment = (ThreeButtonDialogFragment) fragmentManager.findFragmentByTag(tag);
		if (threeButtonDialogFragment != null)
		{
			threeButtonDialogFragment.setOnButtonClickListener(listener);
			return true;
		}

		return false;
	}

	/**
	 * One "OK" positive button, no listener, cancelable.
	 */
	public static ThreeButtonDialogFragment newInstance(String title, String message)
	{
		return newInstance(title, message, "OK", null, null, null);
	}

	/**
	 * Same "OK" dialog, but the listener receives the positive click.
	 */
	public static ThreeButtonDialogFragment newInstance(String title, String message, OnButtonClickListener onButtonClickListener)
	{
		return newInstance(title, message, "OK", null, null, onButtonClickListener);
	}
		
	/**
	 * Defaults cancelable to true.
	 */
	public static ThreeButtonDialogFragment newInstance(String title, String message, String positiveText, String neutralText, String negativeText, OnButtonClickListener onButtonClickListener)
	{
		return newInstance(title, message, positiveText, neutralText, negativeText, onButtonClickListener, true);
	}

	// MAKE SURE ALL OF THESE CAN BE NULL!!
	public static ThreeButtonDialogFragment newInstance(@Nullable String title, @Nullable String message, @Nullable String positiveCaption, @Nullable String neutralCaption, @Nullable String negativeCaption, @Nullable OnButtonClickListener onButtonClickListener, boolean cancelable)
	{
		// Any null or empty caption omits that button; with all three omitted and cancelable
		// false, the user has no way to close the dialog.
		ThreeButtonDialogFragment threeButtonDialogFragment = new ThreeButtonDialogFragment();
		threeButtonDialogFragment.setOnButtonClickListener(onButtonClickListener);

		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE, positiveCaption);
		args.putString(ARG_NEUTRAL, neutralCaption);
		args.putString(ARG_NEGATIVE, negativeCaption);
		args.putBoolean(ARG_CANCELABLE, cancelable);

		threeButtonDialogFragment.setArguments(args);

		return threeButtonDialogFragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String title = getArguments().getString(ARG_TITLE);
		String message = getArguments().getString(ARG_MESSAGE);
		String positiveCaption = getArguments().getString(ARG_POSITIVE);
		String neutralCaption = getArguments().getString(ARG_NEUTRAL);
		String negativeCaption = getArguments().getString(ARG_NEGATIVE);
		// The flag is reapplied every time the dialog is built, so a recreated fragment keeps it;
		// false blocks both back press and outside touches.
		setCancelable(getArguments().getBoolean(ARG_CANCELABLE));

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (StringUtils.isNotEmpty(title))
		{
			builder.setTitle(title);
		}

		if (StringUtils.isNotEmpty(message))
		{
			builder.setMessage(message);
		}

		// isNotEmpty makes "" behave like null, so no positive button is added.
		if (StringUtils.isNotEmpty(positiveCaption))
		{
			builder.setPositiveButton(positiveCaption, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The null check lets a button close the dialog even when no listener has been
					// bound.
					if (mOnButtonClickListener != null)
						mOnButtonClickListener.onPositiveButtonClicked(ThreeButtonDialogFragment.this);
				}
			});
		}

		if (StringUtils.isNotEmpty(neutralCaption))
		{
			builder.setNeutralButton(neutralCaption, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (mOnButtonClickListener != null)
						mOnButtonClickListener.onNeutralButtonClicked(ThreeButtonDialogFragment.this);
				}
			});
		}

		if (StringUtils.isNotEmpty(negativeCaption))
		{
			builder.setNegativeButton(negativeCaption, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (mOnButtonClickListener != null)
						mOnButtonClickListener.onNegativeButtonClicked(ThreeButtonDialogFragment.this);
				}
			});
		}

		return builder.create();
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
	{
		mOnButtonClickListener = onButtonClickListener;
	}

	public void show(FragmentManager fragmentManager)
	{
		// After onSaveInstanceState, the commit inside DialogFragment.show would throw
		// IllegalStateException, so the call returns silently and the dialog is never shown.
		if (fragmentManager.isStateSaved())
			return;

		// A random UUID tag keeps tags unique, but it is not returned, so bindListener cannot
		// later find this instance.
		super.show(fragmentManager, UUID.randomUUID().toString());
	}

	@Override
	public void show(FragmentManager fragmentManager, String tag)
	{
		// Same state check as the one-argument overload, for callers that choose their own tag.
		if (fragmentManager.isStateSaved())
			return;

		super.show(fragmentManager, tag);
	}
}
