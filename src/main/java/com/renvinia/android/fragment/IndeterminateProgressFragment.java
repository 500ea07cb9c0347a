/*
 * Shows a progress dialog with an optional title and message. newInstance stores these in the
 * argument bundle, and onCreateDialog reads them back from it. When the dialog is cancelable, the
 * first release of the back key shows a snack bar hint, and the second dismisses the dialog and
 * notifies the cancel listener. Otherwise neither the fragment nor the dialog can be cancelled.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvinia.R;
import com.renvinia.android.util.CLZSnackBar;

import org.apache.commons.lang3.StringUtils;

public class IndeterminateProgressFragment extends RoboORMSherlockDialogFragment {

	private static final String LOG = "IndeterminateProgressFragment";
	
	private static final String ARG_TITLE = "ARG_TITLE";
	private static final String ARG_MESSAGE = "ARG_MESSAGE";
	private static final String ARG_CANCELABLE = "ARG_CANCELABLE";
	
	private TextView mTextView;
	
	public interface OnCancelListener
	{
		public void onProgressFragmentCancel(final IndeterminateProgressFragment fragment);
	}
	private OnCancelListener mOnCancelListener;

	/**
	 * The listener is kept in a field, while the title, message and flag go into the bundle that
	 * onCreateDialog reads.
	 */
	public static IndeterminateProgressFragment newInstance(final String title, final String message, final boolean cancelable, final OnCancelListener onCancelListener)
	{
		IndeterminateProgressFragment fragment = new IndeterminateProgressFragment();
		
		fragment.setOnCancelListener(onCancelListener);
		
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putBoolean(ARG_CANCELABLE,cancelable);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public void setOnCancelListener(OnCancelListener onCancelListener)
	{
		mOnCancelListener = onCancelListener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final String progressTitle = getArguments().getString(ARG_TITLE);
		final String progressDesc = getArguments().getString(ARG_MESSAGE);
		final boolean cancelable = getArguments().getBoolean(ARG_CANCELABLE);

		LinearLayout progressFragmentContent = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.progressfragmentcontent, null);
		
		mTextView = (TextView)progressFragmentContent.findViewById(R.id.progressFragmentText);
		
		AlertDialog.Builder builder =  new AlertDialog.Builder(getActivity());
		builder.setView(progressFragmentContent);
		
		if (StringUtils.isNotEmpty(progressTitle))
		{
			builder.setTitle(progressTitle);
		}
		
		// An empty or null message clears the text view instead of leaving the layout's own text.
		if (StringUtils.isNotEmpty(progressDesc))
		{
			mTextView.setText(progressDesc);
		}
		else
		{
			mTextView.setText(null);
		}
		
		if(cancelable)
		{
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				// Held by this listener instance, so the two-press state belongs to one dialog and
				// is never reset once set.
				private boolean backPressed = false;

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
					boolean handled = false;
					
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						// Only key releases count, so the down and up of a single press are not
						// taken as two presses.
						if (event.getAction() == KeyEvent.ACTION_UP)
						{
							if (!backPressed)
							{
								backPressed = true;
								
								CLZSnackBar.showSnackBar(getActivity(), "Press the back button again to abort", 0);
								
								// Consuming the first press keeps the dialog from reacting to back
								// itself; the second press dismisses and returns false.
								handled = true;
							}
							else
							{
								IndeterminateProgressFragment.this.dismiss();
								
								if (mOnCancelListener != null)
								{
									mOnCancelListener.onProgressFragmentCancel(IndeterminateProgressFragment.this);
								}
							}
						}
					}
					
					return handled;
				}
			});
		}
		else
		{
			// Both the fragment and the builder are made non-cancelable, so back presses and
			// outside touches leave the dialog up.
			setCancelable(false);
			builder.setCancelable(false);
		}
		
		return builder.create();
	}
}
