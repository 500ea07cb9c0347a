/*
 * Base for dialog fragments whose layout sits under a toolbar inside an alert dialog, sized from
 * subclass dp values or to 95% of the window. onCreateDialog inflates the root and the subclass
 * layout, lets subclasses add buttons, sets the toolbar title and menu, and sends menu clicks to
 * onOptionsItemSelected. onStart calls bindViews once the dialog exists. onResume and
 * configuration changes resize the window and install a key listener that passes back-key releases
 * to onBackPressed. Without a dialog, onCreateView inflates the layout as a plain fragment view,
 * and getViewForID falls back to searching it.
 */
package com.renvinia.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.renvinia.R;

abstract public class OptionalFullscreenDialogFragment extends RoboORMSherlockDialogFragment
{
	/**
	 * Sentinel for desiredDialogWidthDP and desiredDialogHeightDP that asks for 95% of the window;
	 * it differs from the -1 and -2 layout constants, which pass through as raw sizes.
	 */
	public static final int ALMOST_FULL_SCREEN = -10;
	/**
	 * Set after the first bindViews in onStart, so a later restart does not bind the views again.
	 */
	private boolean mDidBindViews;
	private Toolbar mFragmentToolbar;
	
	public abstract int getLayoutResourceID();
	public abstract int desiredDialogWidthDP();
	public abstract int desiredDialogHeightDP();
	public abstract String windowTitle();
	public abstract boolean onBackPressed();
	public abstract boolean dismissOnTouchOutside();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Create a new dialog from the root
		// The alert dialog's own title is hidden; the title is shown in the toolbar instead
		ViewGroup dialogRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_optional_dialog_root, null);

		//This view will host our fragment layout and the toolbar
		mFragmentToolbar = dialogRoot.findViewById(R.id.toolbar);
		// The subclass layout is added as the last child of the root, after the toolbar.
		View fragmentView = LayoutInflater.from(getContext()).inflate(getLayoutResourceID(), null);
		dialogRoot.addView(fragmentView);

		// Create the dialog from our root
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(dialogRoot);

		//Subclasses should override this to tailor the buttons to their needs
		setDialogButtons(builder);

		Dialog dialog = builder.create();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		{
			mFragmentToolbar.setTitle(windowTitle());
		}

		// Both the dialog and the fragment are cancelable; outside touches close the dialog only
		// if the subclass allows it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(dismissOnTouchOutside());
		this.setCancelable(true);

		// The default of 0 means no menu; only positive resource IDs are inflated.
		if (fragmentMenuResourceID()>0)
		{
			mFragmentToolbar.inflateMenu(fragmentMenuResourceID());
		}

		//By this point now we have a view -> bind views happens onStart automatically so won't effect this call now
		mFragmentToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				return OptionalFullscreenDialogFragment.this.onOptionsItemSelected(menuItem);
			}
		});

		return dialog;
	}

	public void onStart() {
		super.onStart();
		//Make sure we only ever call bind views once
		if (!mDidBindViews) bindViews();
		mDidBindViews = true;
	}
	
	public int fragmentMenuResourceID()
	{
		return 0;
	}
	
	public Toolbar getFragmentToolbar() {
		return mFragmentToolbar;
	}

	public void setDialogButtons(AlertDialog.Builder builder) {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = null;
		// With a dialog, its content comes from onCreateDialog, so this returns null. Without one,
		// the subclass layout becomes the normal fragment view.
		if ( getDialog() == null )
		{	
			v = inflater.inflate(getLayoutResourceID(), container, false);
		}
		return v;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setDialogSizeForConfig(newConfig);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		setDialogSizeForConfig(getResources().getConfiguration());
	}
	
	private void setDialogSizeForConfig(Configuration config)
	{
		if ( getDialog() != null )
		{
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			Window window = getDialog().getWindow();

			// Copying the current attributes keeps every other window setting; only width and
			// height change below.
			params.copyFrom(window.getAttributes());
			
			int width;
			int padding_in_dp = desiredDialogWidthDP();
			// ALMOST_FULL_SCREEN gives 95% of the window. Values above 1 are dp converted to
			// pixels and capped at that 95%, and anything else passes through as a raw size. For
			// example, 600 dp at density 2.0 gives 1200 px, which a 1080 px wide window caps at
			// 1026.
			if ( padding_in_dp == ALMOST_FULL_SCREEN )
			{
				width = getCurrentAlmostFullScreenWidth(config);
			} 
			else if ( padding_in_dp > 1 )
			{
				width = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding_in_dp, getResources().getDisplayMetrics()));
				if ( width > getCurrentAlmostFullScreenWidth(config) ) width = getCurrentAlmostFullScreenWidth(config);
			}
			else
			{
				// Other values are used as raw layout sizes
				width = padding_in_dp;
			}
			
			int height;
			padding_in_dp = desiredDialogHeightDP();
			// The height follows the same three cases as the width above.
			if ( padding_in_dp == ALMOST_FULL_SCREEN )
			{
				height = getCurrentAlmostFullScreenHeight(config);
			}
			else if ( padding_in_dp > 1 )
			{
				height = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredDialogHeightDP(), getResources().getDisplayMetrics())); 
				if ( height > getCurrentAlmostFullScreenHeight(config) ) height = getCurrentAlmostFullScreenHeight(config);
			}
			else
			{
				height = padding_in_dp;
			}
			
	
	        params.width = width;
	        params.height = height;
			window.setAttributes(params);

			// Only the back key, on release, goes to onBackPressed, and its result decides whether
			// the event is consumed. The listener is replaced on each resize.
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
					return onBackPressed();
				}
			});
		}
	}
	
	/**
	 * Scales by densityDpi / 160, so 100 dp at 480 dpi gives 300 px.
	 */
	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		final int densityDpi = metrics.densityDpi;
		float px = dp * (densityDpi / 160f);
		return  px;
	}

	private int getCurrentAlmostFullScreenHeight(Configuration config)
	{
		int height = 0;
		// The activity's decor view height is preferred. If there is no activity or the view is
		// not laid out yet, the configuration's screen height in dp, converted to pixels, is used
		// instead.
		if ( getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null )
		{
			height = getActivity().getWindow().getDecorView().getHeight();
		}
		if ( height <= 0 )
		{
			height = (int) convertDpToPixel(config.screenHeightDp, getContext());
		}
		// For example, a decor height of 2000 px gives 1900 px.
		return (int) (0.95 * height);
	}

	private int getCurrentAlmostFullScreenWidth(Configuration config)
	{
		int width = 0;
		if ( getActivity() != null && getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null )
		{
			width = getActivity().getWindow().getDecorView().getWidth();
		}
		if ( width <= 0 )
		{
			//where this gets called too early, the width/height passed in could still be zero
			width = (int) convertDpToPixel(config.screenWidthDp, getContext());
		}
		return (int) (0.95 * width);
	}

	/**
	 * Searches the dialog first, then the fragment's own view, and returns null if neither has the
	 * ID. A wrong target type only fails where the caller assigns the result.
	 */
	public <T extends View> T getViewForID(int inID)
	{
		View v = null;
		if ( getDialog() != null )
		{
			v = getDialog().findViewById(inID);
		}
		if ( v == null && getView() != null )
		{
			v = getView().findViewById(inID);
		}
		//noinspection unchecked
		return (T) v;
	}

	public void bindViews()
	{
		//TO BE OVERRIDDEN
	}
	public void hideToolBar()
	{
		if (mFragmentToolbar!=null)
			mFragmentToolbar.setVisibility(View.GONE);
	}
	/**
	 * This has no effect until onCreateDialog has found the toolbar.
	 */
	public void setWindowTitle(String into)
	{
		if (mFragmentToolbar != null) mFragmentToolbar.setTitle(into);
	}
}
