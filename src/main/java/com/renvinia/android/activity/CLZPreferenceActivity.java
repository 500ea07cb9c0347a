/*
 * Hosts the settings screen as a dialog-style activity with a toolbar titled Settings and an up
 * arrow. On first creation it gets the preference fragment from the injector, passes it the
 * tablet-layout flag from the intent extras and adds it under a fixed tag. After recreation it
 * finds the restored fragment by that tag and injects its members again.
 */
package com.renvinia.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.renvinia.R;
import com.renvinia.android.fragment.CLZPreferenceFragment;
import com.google.inject.Inject;
import com.google.inject.Injector;

import roboguice.inject.InjectView;

public class CLZPreferenceActivity extends OptionalFullScreenActivity {

	public static final int ACTIVITY_RESULT_CODE = 231;
    private static final String LOG = "CLZPreferenceActivity";

    private CLZPreferenceFragment mPreferenceFragment;

	public static final String RESULT_TEMPLATE_CHANGED = "RESULT_TEMPLATE_CHANGED";
	public static final String RESULT_THEME_CHANGED = "RESULT_THEME_CHANGED";
	public static final String RESULT_DIRECT_IMPORT_DONE = "RESULT_DIRECT_IMPORT_DONE";
	public static final String RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE = "RESULT_RELOAD_MAIN_LIST_AFTER_CLOSE";
	public static final String INTENT_EXTRA_TABLET_LAYOUT = "INTENT_EXTRA_TABLET_LAYOUT";

	private static final String FRAGMENT_TAG_PREFERENCE = "FRAGMENT_TAG_PREFERENCE";
	public static boolean RESULT_DID_CHANGE_CURRENCY = false;
	
	@InjectView(tag = "toolbar") private Toolbar mToolbar;

	@Inject private Injector mInjector;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is shown as a dialog (see the two overrides at the end), so touching
		// outside it must not close it.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_preferences);
        setSupportActionBar(mToolbar);
        //noinspection ConstantConditions
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//noinspection ConstantConditions
		getSupportActionBar().setTitle("Settings");

		// Stays false when the intent or its extras are missing.
		boolean isTabletLayout = false;
		if (getIntent() != null && getIntent().getExtras() != null) {
			isTabletLayout = getIntent().getExtras().getBoolean(INTENT_EXTRA_TABLET_LAYOUT);
		}

		if (savedInstanceState == null) {
			mPreferenceFragment = mInjector.getInstance(CLZPreferenceFragment.class);
			mPreferenceFragment.setInTabletMode(isTabletLayout);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.activity_preferences_root, mPreferenceFragment, FRAGMENT_TAG_PREFERENCE)
					.commit();
		} else {
			// The fragment manager restores the fragment itself, so it is looked up by tag instead
			// of being added again, which would stack a second copy; that restored object was not
			// made by the injector, so its @Inject fields are filled here.
			mPreferenceFragment = (CLZPreferenceFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_PREFERENCE);
			mInjector.injectMembers(mPreferenceFragment);
		}
	}

	@Override
	protected String getActivtyTitle() {
		return "Settings";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up goes to the parent activity in the same task instead of just finishing this
				// one.
				NavUtils.navigateUpFromSameTask(this);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

    @Override
    public void onBackPressed() {
        // Puts the title back to Settings before the default back handling runs; unlike onCreate,
        // this path checks the action bar for null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Settings");
        }

        super.onBackPressed();
    }

    @Override
	protected boolean isDialogActivity() {
		return true;
	}

	@Override
	protected boolean overrideDialog() {
		return true;
	}
}
